// Stand-in for the MaterialStyledDialogs library (not served by any registry).
package com.github.javiersantos.materialstyleddialogs.enums;

/**
 * Stand-in for MaterialStyledDialogs' header styles (the library is not served by any
 * registry): what the coloured header at the top of the dialog holds.
 */
public enum Style {
    /** The header shows the dialog's icon; the title sits under the header. */
    HEADER_WITH_ICON
}
