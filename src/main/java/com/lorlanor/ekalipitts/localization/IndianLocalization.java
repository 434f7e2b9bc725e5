package com.lorlanor.ekalipitts.localization;

/**
 * The default texts written in EKA notation for the Indian voice, each spelled so that
 * ConfigUtils.convertTo turns it into clean Devanagari, e.g. "call from" into कॉल फ्रॉम.
 */
public class IndianLocalization extends DefaultLocalization {

    @Override
    public String zero() {
        return "ɉeero";
    }

    @Override
    public String one() {
        return "wn";
    }

    @Override
    public String two() {
        return "tuu";
    }

    @Override
    public String three() {
        return "ŧ-h-ree";
    }

    @Override
    public String four() {
        return "p-hor";
    }

    @Override
    public String five() {
        return "p-hāev";
    }

    @Override
    public String six() {
        return "sekøs";
    }

    @Override
    public String seven() {
        return "sλvn";
    }

    @Override
    public String eight() {
        return "λt";
    }

    @Override
    public String nine() {
        return "nāen";
    }

    @Override
    public String please() {
        return "pøleeɉ ";
    }

    @Override
    public String prefixIncoming() {
        return "köl p-h-röm";
    }

    @Override
    public String prefixOutgoing() {
        return "köleńgøg";
    }

    @Override
    public String talkNow() {
        return "tök nāuu";
    }

    @Override
    public String callSkipped() {
        return "köl søkepød";
    }
}
