package it.zaldetro.memeorganizer.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Function {

    /**
     * MediaStore gives date_modified in seconds since 1970, so it is turned into milliseconds
     * before formatting.
     */
    public static String converToTime(String timestamp) {
        // A string that is not a whole number throws NumberFormatException. The device's default
        // time zone is used, so the shown day can differ between phones.
        long millis = Long.parseLong(timestamp) * 1000;
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
