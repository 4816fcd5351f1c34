/*
 * Holds fixed picture-upload settings: a storage key, a limit of ten pictures, and a four-column
 * grid.
 */
package cn.trinea.android.common.constant;

public class AppConstants {

    public static final String  PICTURE_UPLOAD_KEY           = "uploaded_pictures";
    public static final int     MAX_PICTURE_UPLOAD_NUM       = 10;
    public static final int     PICTURE_UPLOAD_GRID_COLUMN_COUNT       = 4;
}
