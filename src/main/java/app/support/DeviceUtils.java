/*
 * Reads device properties through reflection to decide whether the device runs open software.
 * isOpenSoftware first looks for the class B properties class, and if it loads, its value for the
 * ntcode property is compared with expectedNtcode. Only if that class is missing does it fall back
 * to android.os.SystemProperties and compare the target operator property with "OPEN". isLgDevice
 * is a separate manufacturer prefix check.
 */
package app.support;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceUtils {
    /*
     * Class info
     * Class A: android.os.SystemProperties
     * Method get(String, String)
     *
     * Class B: com.lge.sbp.SingleBinaryProperties
     * Method get(Object[])
     *
     */

    private static String TAG = "Utils";

    //Class A
    private static String targetOperatorProperty = "ro.build.target_operator";
    /**
     * Expected value in the class A case.
     */
    private static String openValue = "OPEN";

    //Class B
    private static String ntcodeProperty = "persist.vendor.lge.ntcode";
    /**
     * Expected value in the class B case, compared exactly, quotes included.
     */
    private static String expectedNtcode = "\"1\",\"FFF,FFF,FFFFFFFF,FFFFFFFF,34\"";

    private static String systemPropertiesClass = "android.os.SystemProperties";
    private static String singleBinaryPropertiesClass = "com.lge.sbp.SingleBinaryProperties";



    public static boolean isLgDevice() {

        // Upper-casing makes the prefix test case-insensitive.
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        boolean isLG = manufacturer.startsWith("LG");

        Log.d(TAG, "Manufacturer: " + manufacturer + " - isLG: " + isLG);
        return isLG;
    }

    public static boolean isOpenSoftware() {

        Log.d(TAG, "isOpenSW V3");
        try {

            Class<?> systemPropertiesClass;
            String prop = null;

            Class<?> singleBinaryProperties = null;

            try {
                singleBinaryProperties = Class.forName(DeviceUtils.singleBinaryPropertiesClass);
                Log.d(TAG, "Case: Class B");

                Method method = singleBinaryProperties.getDeclaredMethod("get", new Class[]{Object[].class});

                String[] propertyKeys = new String[]{DeviceUtils.ntcodeProperty, "unknown"};
                // The key array is passed as one argument to match get(Object[]); a missing method
                // or failed call here is not caught locally, so it ends in the outer catch and
                // returns false without trying class A.
                prop = (String) method.invoke(null, (Object) propertyKeys);

            } catch (ClassNotFoundException e) {
                Log.d(TAG, e.toString());
            }

            String openVal = DeviceUtils.expectedNtcode;

            // Null only when class B was not found, since any other failure above has already left
            // this block.
            if (singleBinaryProperties == null){
                systemPropertiesClass = Class.forName(DeviceUtils.systemPropertiesClass);
                Log.d(TAG, "Case: Class A");

                Method method = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class, String.class});

                openVal = DeviceUtils.openValue;

                String propName = DeviceUtils.targetOperatorProperty;
                try {
                    // A failing call leaves prop null, so the comparison below is false.
                    prop = (String) method.invoke(null, propName, "unknown");
                } catch (InvocationTargetException e) {
                    Log.d(TAG, e.toString());
                }
            }

            Log.d(TAG, "prop = " + prop + " - OPEN_VALUE = " + openVal);

            // Comparing from the constant side makes a null prop yield false instead of throwing.
            return openVal.equals(prop);

        } catch (Exception e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }

        return false;
    }
}
