/*
 * Shows contacts in a RecyclerView from two lists: a full copy and the list currently shown, which
 * both filter paths rebuild from the full copy by case-insensitive substring match on display
 * name. The filter method does this at once on the calling thread, while the Filter from getFilter
 * does the matching in performFiltering and swaps the shown list in publishResults. Each row's
 * listeners read the item at click time: edit opens UpdateContactActivity for a result, share
 * sends a text with an encoded link, and a row tap builds a dialog listing name, phonetic name and
 * phone numbers.
 */
package com.lorlanor.ekalipitts.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.db.DbUtils;
import com.lorlanor.ekalipitts.model.ContactInfo;
import com.lorlanor.ekalipitts.model.Phone;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.ui.ContactListActivity;
import com.lorlanor.ekalipitts.ui.UpdateContactActivity;
import com.lorlanor.ekalipitts.widgets.CircleTransform;

import java.util.ArrayList;
import java.util.Locale;

public class ContactInfoListAdapter extends RecyclerView.Adapter<ContactInfoListAdapter.ContactViewHolder> implements Filterable {
    /**
     * Edit and row taps cast this context to ContactListActivity, and the edit button also to
     * Activity, so those taps need the adapter to be created with that activity.
     */
    private Context mContext;
    /**
     * The list shown. getItem, getItemCount and binding all read it, so every position in this
     * adapter is a position in this list, not in the full list.
     */
    private ArrayList<ContactInfo> mContactInfoArrList;
    private Filter mFilter;
    /**
     * The unfiltered list and the source for both filter paths; it holds its own element
     * references, separate from the list passed in.
     */
    private ArrayList<ContactInfo> mOriginalArrList;
    /**
     * Guards creating and copying the full list in performFiltering.
     */
    private final Object lock = new Object();

    /**
     * The shown list is the caller's list object itself, so clearing or refilling it here also
     * changes the caller's list; only the full list is a separate copy.
     */
    public ContactInfoListAdapter(Context context, ArrayList<ContactInfo> arrList) {
        this.mContactInfoArrList = arrList;
        this.mContext = context;
        this.mOriginalArrList = new ArrayList<>();
        this.mOriginalArrList.addAll(arrList);
    }

    /**
     * Starts with both lists empty; rows appear after addListItems.
     */
    public ContactInfoListAdapter(Context context) {
        this.mContactInfoArrList = new ArrayList<>();
        this.mContext = context;
        this.mOriginalArrList = new ArrayList<>();
    }

    /**
     * The given view becomes the body of a styled dialog with a header icon; the only button
     * dismisses it.
     */
    private void showDialog(View contents) {
        new MaterialStyledDialog.Builder(this.mContext).setTitle("Tap phone number to dial").setIcon(R.drawable.ic_call_black_24dp).setStyle(Style.HEADER_WITH_ICON).setHeaderColor(R.color.colorPrimary).setCustomView(contents).setPositiveText(R.string.tedpermission_close).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Tapping an item opens the dialer with "tel:" plus that item's text; ACTION_DIAL only fills
     * in the number, and an exception from starting the activity is printed rather than thrown.
     */
    private void showListDialog(CharSequence[] items, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle("Click to dial");
        builder.setMessage("Phonetic Name : " + msg);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + items[item]));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Builds the share message from the user's own name, phonetic name and mobile number stored in
     * MyEkalipiPref, addressed to the given contact name.
     */
    private String getFormattedShareText(String displayName) {
        String url = "http://contacts.example/EkaCallAnn.html?rid=%s";
        String playStoreUrl = "";
        String yourContactName = new MyEkalipiPref(this.mContext).getValue("YourContactName");
        String yourPhoneticName = new MyEkalipiPref(this.mContext).getValue("YourPhoneticName");
        String yourMobileNumber = new MyEkalipiPref(this.mContext).getValue("YourMobileNumber");
        String contactInfoText = "Name:" + yourContactName + "\n" + "Phonetic name:" + yourPhoneticName + "\n" + "Mobile:" + yourMobileNumber;
        // The three values are joined with "$" and Base64-encoded with the DEFAULT flag. DEFAULT
        // output ends with a newline, which Uri.encode below escapes along with '+', '/' and '='.
        byte[] textByte = Base64.encode((yourContactName + "$" + yourPhoneticName + "$" + yourMobileNumber).getBytes(), Base64.DEFAULT);
        // The four %s slots take, in order, the contact's name, the link with the encoded values
        // as its rid parameter, playStoreUrl and the plain-text contact lines.
        return String.format("Hi, %s,\nI am sending you my updated contact info using this amazing app called “Ekalipi Call Announcer”. Just tap on this link = %s to update my contact info in your Android phone’s contact list.\n Trust me you will love it.\nFrom now on, you will hear your contacts names pronounced correctly (instead of the awful way Google or Siri pronounce names (especially Indian Names).\n%s\n%s", displayName, String.format(url, Uri.encode(new String(textByte))), playStoreUrl, contactInfoText);
    }

    /**
     * A null list counts as empty as well as a list of size zero.
     */
    public boolean isEmpty() {
        return this.mContactInfoArrList == null || this.mContactInfoArrList.size() == 0;
    }

    public ContactInfo getItem(int pos) {
        return this.mContactInfoArrList.get(pos);
    }

    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_info, viewGroup, false));
    }

    /**
     * A null photo URI loads the default contact picture; both cases are cropped by
     * CircleTransform and cached on disk in every form. An empty or null phonetic name shows a tap
     * hint in its place.
     */
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        CharSequence phoneticText;
        String imagePath = this.mContactInfoArrList.get(position).getPhotoUri();
        if (imagePath == null) {
            Glide.with(this.mContext).load(R.drawable.ic_contact_picture).thumbnail(0.5f).crossFade().transform(new CircleTransform(this.mContext)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.profilePicImage);
        } else {
            Glide.with(this.mContext).load(imagePath).thumbnail(0.5f).crossFade().transform(new CircleTransform(this.mContext)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.profilePicImage);
        }
        holder.displayNameText.setText(this.mContactInfoArrList.get(position).getDisplayName());
        String phoneticName = this.mContactInfoArrList.get(position).getPhoneticName();
        if (TextUtils.isEmpty(phoneticName)) {
            phoneticText = "Tap to view Phonetic Name";
        } else {
            phoneticText = phoneticName;
        }
        holder.phoneticNameText.setText(phoneticText);
    }

    /**
     * The full and the shown list are replaced rather than appended, so later filtering only sees
     * the latest arrList.
     */
    public void addListItems(ArrayList<ContactInfo> arrList) {
        // The full list is refilled before the shown list is cleared; with the first constructor
        // arrList can be the shown list itself, and this order copies its items out before clear()
        // would empty it.
        this.mOriginalArrList.clear();
        this.mOriginalArrList.addAll(arrList);
        this.mContactInfoArrList.clear();
        this.mContactInfoArrList.addAll(this.mOriginalArrList);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.mContactInfoArrList.size();
    }

    /**
     * An empty text restores every contact; otherwise only names containing the text are kept. For
     * example, "an" keeps "Anand" and "Ryan" but drops "Ravi". The shown list is changed in place
     * and the adapter refreshed at once.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        this.mContactInfoArrList.clear();
        if (charText.length() == 0) {
            this.mContactInfoArrList.addAll(this.mOriginalArrList);
        } else {
            for (ContactInfo contactInfo : this.mOriginalArrList) {
                if (contactInfo.getDisplayName().toLowerCase().contains(charText)) {
                    this.mContactInfoArrList.add(contactInfo);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One ArrayFilter is made on first call and reused afterwards.
     */
    public Filter getFilter() {
        if (this.mFilter == null) {
            this.mFilter = new ArrayFilter();
        }
        return this.mFilter;
    }

    /**
     * Listeners are set once per holder and look up getAdapterPosition when clicked, so a recycled
     * row acts on the item it shows at that moment.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private ImageButton shareButton;
        private ImageButton editButton;
        private TextView displayNameText;
        private ImageView profilePicImage;
        private TextView phoneticNameText;

        public ContactViewHolder(View view) {
            super(view);
            this.displayNameText = view.findViewById(R.id.text_display_name);
            this.phoneticNameText = view.findViewById(R.id.text_phonetic_name);
            this.profilePicImage = view.findViewById(R.id.image_profile_pic);
            this.editButton = view.findViewById(R.id.text_edit);
            this.shareButton = view.findViewById(R.id.button_share);
            this.editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // When the contact has no phonetic name, it takes the text the row currently
                    // shows before the contact is sent to the edit screen.
                    ContactInfo cInfo = getItem(getAdapterPosition());
                    if (TextUtils.isEmpty(cInfo.getPhoneticName())) {
                        cInfo.setPhoneticName(phoneticNameText.getText().toString());
                    }
                    // The country comes from ContactListActivity; the result returns to that
                    // activity under REQUEST_UPDATE_CONTACT.
                    cInfo.setCountry(((ContactListActivity) mContext).country);
                    Bundle args = new Bundle();
                    args.putParcelable("com.lorlanor.ekalipitts.contact_info", cInfo);
                    Intent intent = new Intent(mContext, UpdateContactActivity.class);
                    intent.putExtras(args);
                    ((Activity) mContext).startActivityForResult(intent, ContactListActivity.REQUEST_UPDATE_CONTACT);
                }
            });
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ContactInfo cInfo = getItem(getAdapterPosition());
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The chooser lets the user pick any app that accepts plain text.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getFormattedShareText(cInfo.getDisplayName()));
                    mContext.startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ContactInfo cInfo = getItem(getAdapterPosition());
                    // Phone numbers are read through DbUtils using the contact's has-number flag
                    // and id; a null result leaves the dialog with only the name and phonetic name
                    // rows.
                    ArrayList<Phone> phones = DbUtils.getPhoneNumber(mContext, cInfo.isHasPhoneNumber(), cInfo.get_id());
                    LinearLayout layout = new LinearLayout(mContext);
                    // The padding below uses the same margin on all four sides.
                    layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    layout.setPadding((int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin));
                    // Each row is inflated from partial_phones without a parent, so the layout
                    // attributes on that file's root element are not applied.
                    View viewInflated = ((Activity) mContext).getLayoutInflater().inflate(R.layout.partial_phones, null);
                    // set item content in view
                    TextView phoneType = viewInflated.findViewById(R.id.phoneType);
                    TextView phoneNumber = viewInflated.findViewById(R.id.phoneNumber);
                    phoneType.setText("Name: " + cInfo.getDisplayName());
                    phoneNumber.setText("");
                    layout.addView(viewInflated);
                    viewInflated = ((Activity) mContext).getLayoutInflater().inflate(R.layout.partial_phones, null);
                    // set item content in view
                    phoneType = viewInflated.findViewById(R.id.phoneType);
                    phoneNumber = viewInflated.findViewById(R.id.phoneNumber);
                    SpannableStringBuilder builder = new SpannableStringBuilder("Phonetic Name: ");
                    // The element at index 5 of the list returned by getPhoneticNameFromDb is cast
                    // to SpannableStringBuilder, so it must be of that type or this tap throws
                    // ClassCastException.
                    builder.append((SpannableStringBuilder) DbUtils.getPhoneticNameFromDb(mContext, cInfo.getDisplayName(), true, true, ((ContactListActivity) mContext).country).get(5));
                    phoneType.setText(builder);
                    phoneNumber.setText("");
                    layout.addView(viewInflated);
                    if (phones != null) {
                        CharSequence items[] = new CharSequence[phones.size()];
                        int i = 0;
                        for (Phone phone : phones) {
                            viewInflated = ((Activity) mContext).getLayoutInflater().inflate(R.layout.partial_phones, null);
                            // set item content in view
                            phoneType = viewInflated.findViewById(R.id.phoneType);
                            phoneNumber = viewInflated.findViewById(R.id.phoneNumber);
                            // One row per phone, showing its type and number.
                            phoneType.setText(phone.getType() + " : ");
                            phoneNumber.setText(phone.getPhoneNumber());
                            layout.addView(viewInflated);
                            items[i] = phone.getPhoneNumber();
                            i++;
                        }
                    }
                    showDialog( layout);
                }
            });


        }
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, which
     * is why the list swap happens only in publishResults.
     */
    private class ArrayFilter extends Filter {
        private ArrayFilter() {
        }

        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mOriginalArrList == null) {
                synchronized (lock) {
                    mOriginalArrList = new ArrayList<>();
                }
            }
            // An empty constraint publishes a new copy of the full list, so later in-place changes
            // through filter() to the shown list never reach the full list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<ContactInfo> list = new ArrayList<>(mOriginalArrList);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Keeps entries whose lowercased name contains the lowercased text anywhere; null
                // entries and null names are skipped. For example, "ra" keeps "Ravi" and "Sara".
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<ContactInfo> values = mOriginalArrList;
                ArrayList<ContactInfo> newValues = new ArrayList<>();
                for (ContactInfo value : values) {
                    if (!(value == null || value.getDisplayName() == null)) {
                        if (value.getDisplayName().toLowerCase().contains(prefixString)) {
                            newValues.add(value);
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is replaced by the result list object rather than refilled, so from
            // here on filter() clears and refills this new list instead of the caller's.
            mContactInfoArrList = (ArrayList<ContactInfo>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
