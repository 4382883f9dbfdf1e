/*
 * Reaches a device framework's sound and display interfaces only through reflection, so no class
 * from it is referenced at compile time. createISoundFunction and createDisplayInterface fetch the
 * factory singleton through getInstance and ask it for an interface object bound to the Context.
 * The public methods then look up methods on those objects by name and invoke them. Each
 * reflective step sits in a try block that prints the exception, so a missing class, method or
 * field turns into a null or false return, or into no effect for setSoundOutMode.
 * getCurrentOutputModeBy5X takes a different route: it reads the display mode from sysfs and maps
 * it through a fixed table to a resolution and refresh-rate label.
 */
package com.sydelix.player.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

import me.goldze.mvvmhabit.utils.KLog;

public class SkyFrameworkUtil {
    private static final String TAG = "SkyFrameworkUtil";
    private static final String CLASS_SimpleInterfaceFactory = "com.skyworthdigital.framework.SimpleInterfaceFactory";
    private static final String CLASS_ISoundFunctions = "com.skyworthdigital.framework.interfaces.ISoundFunctions";
    /**
     * The nested type name uses '$', the binary-name form that Class.forName needs for a member
     * class.
     */
    private static final String CLASS_SoundOutMode = CLASS_ISoundFunctions + "$SoundOutMode";
    private static final String CLASS_IDisplayFunctions = "com.skyworthdigital.framework.interfaces.IDisplayFunctions";

    private static final String METHOD_getInstance = "getInstance";
    private static final String METHOD_creatSoundInterface = "creatSoundInterface";
    private static final String METHOD_creatDisplayInterface = "creatDisplayInterface";

    private static final String METHOD_setSoundOutMode = "setSoundOutMode";
    private static final String METHOD_getSoundOutMode = "getSoundOutMode";

    private static final String METHOD_getCurrentOutputMode = "getCurrentOutputMode";

    private static final String METHOD_getValue = "getValue";
    private static final String METHOD_isDVSupportMode = "isDVSupportMode";

    /**
     * The value must be the exact name of a static field declared on SoundOutMode, such as an enum
     * constant name. An unknown name throws NoSuchFieldException before any interface is created,
     * and nothing is set.
     */
    public static void setSoundOutMode(Context context, String value){
        try {
            Class<?> cls_SoundOutMode = Class.forName(CLASS_SoundOutMode);
            java.lang.reflect.Field field = cls_SoundOutMode.getDeclaredField(value);

            Object cls_SoundFunctions = createISoundFunction(context);
            if (cls_SoundFunctions != null){
                final Class<?> cls_ISoundFunctions = Class.forName(CLASS_ISoundFunctions);
                // The setter is looked up by its exact parameter type, SoundOutMode.
                // getDeclaredMethod sees only methods declared directly on the interface, not
                // inherited ones.
                final java.lang.reflect.Method method_setSoundOutMode =
                        cls_ISoundFunctions.getDeclaredMethod(METHOD_setSoundOutMode, cls_SoundOutMode);

                // Class.cast throws ClassCastException if the factory returned an object of
                // another type, and the catch below absorbs it.
                Object value_SoundFunc = cls_ISoundFunctions.cast(cls_SoundFunctions);
                // field.get(null) reads the static field's value, which is then passed to the
                // setter.
                method_setSoundOutMode.invoke(value_SoundFunc, cls_SoundOutMode.cast(field.get(null)));

                KLog.i(TAG, "setSoundOutMode "+value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes two reflective hops: getSoundOutMode on the sound interface returns a SoundOutMode,
     * and its getValue supplies the string. A null result, a non-String result or any exception
     * ends in a null return.
     */
    public static String getSoundOutMode(Context context){
        String str_ret = null;
        try {
            Object cls_SoundFunctions = createISoundFunction(context);
            if (cls_SoundFunctions != null){
                final Class<?> cls_ISoundFunctions = Class.forName(CLASS_ISoundFunctions);
                final java.lang.reflect.Method method_getSoundOutMode =
                        cls_ISoundFunctions.getDeclaredMethod(METHOD_getSoundOutMode);

                Object value_SoundFunc = cls_ISoundFunctions.cast(cls_SoundFunctions);
                Object result = method_getSoundOutMode.invoke(value_SoundFunc);
                if (result != null){
                    final Class<?> cls_SoundOutMode = Class.forName(CLASS_SoundOutMode);
                    final java.lang.reflect.Method method_getValue =
                            cls_SoundOutMode.getDeclaredMethod(METHOD_getValue);

                    Object value_SoundOutMode = cls_SoundOutMode.cast(result);
                    Object result_SoundOutMode = method_getValue.invoke(value_SoundOutMode);
                    if (result_SoundOutMode != null && result_SoundOutMode instanceof String){
                        str_ret = (String) result_SoundOutMode;
                        KLog.i(TAG, "getSoundOutMode return "+str_ret);
                        return str_ret;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        KLog.i(TAG, "getSoundOutMode return null");
        return str_ret;
    }

    /**
     * Returns null when the factory class or its methods cannot be reached. A new lookup and
     * interface request happen on every call, and nothing is cached.
     */
    private static Object createISoundFunction(Context context){
        Object cls_SoundFunctions = null;
        try {
            Class<?> cls_SimpleInterfaceFactory = Class.forName(CLASS_SimpleInterfaceFactory);
            if (cls_SimpleInterfaceFactory != null){
                final java.lang.reflect.Method method_getInstance = cls_SimpleInterfaceFactory.getMethod(METHOD_getInstance);
                // The Class object is passed as the receiver, which Method.invoke ignores when
                // getInstance is static.
                Object sf = method_getInstance.invoke(cls_SimpleInterfaceFactory);
                final java.lang.reflect.Method creatSoundInterface =
                        cls_SimpleInterfaceFactory.getMethod(METHOD_creatSoundInterface, Context.class);
                if (creatSoundInterface != null){
                    Object value_SimpleInterfaceFactory = cls_SimpleInterfaceFactory.cast(sf);
                    cls_SoundFunctions = creatSoundInterface.invoke(value_SimpleInterfaceFactory, context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cls_SoundFunctions;
    }

    /**
     * Uses the same lookup as createISoundFunction, but asks the factory for the display
     * interface.
     */
    private static Object createDisplayInterface(Context context){
        Object cls_DisplayFunctions = null;
        try {
            Class<?> cls_SimpleInterfaceFactory = Class.forName(CLASS_SimpleInterfaceFactory);
            if (cls_SimpleInterfaceFactory != null){
                final java.lang.reflect.Method method_getInstance = cls_SimpleInterfaceFactory.getMethod(METHOD_getInstance);
                Object sf = method_getInstance.invoke(cls_SimpleInterfaceFactory);
                final java.lang.reflect.Method creatDisplayInterface =
                        cls_SimpleInterfaceFactory.getMethod(METHOD_creatDisplayInterface, Context.class);
                if (creatDisplayInterface != null){
                    Object value_SimpleInterfaceFactory = cls_SimpleInterfaceFactory.cast(sf);
                    cls_DisplayFunctions = creatDisplayInterface.invoke(value_SimpleInterfaceFactory, context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cls_DisplayFunctions;
    }

    /**
     * Returns the framework's current output mode string. It returns null if the display interface
     * is unavailable, if the call yields a non-String, or if reflection fails.
     */
    public static String getCurrentOutputMode(Context context){
        String str_ret = null;
        try {
            Object cls_DisplayFunctions = createDisplayInterface(context);
            if (cls_DisplayFunctions != null){
                final Class<?> cls_IDisplayFunctions = Class.forName(CLASS_IDisplayFunctions);
                final java.lang.reflect.Method method_getCurrentOutputMode =
                        cls_IDisplayFunctions.getDeclaredMethod(METHOD_getCurrentOutputMode);

                Object value_DisplayFunc = cls_IDisplayFunctions.cast(cls_DisplayFunctions);
                Object result = method_getCurrentOutputMode.invoke(value_DisplayFunc);
                if (result != null && result instanceof String){
                    str_ret = (String) result;
                    KLog.i(TAG, "getCurrentOutputMode return "+str_ret);
                    return str_ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        KLog.i(TAG, "getCurrentOutputMode return null");
        return str_ret;
    }

    // read /sys/class/display/mode
    private static String readDisplayMode(){
        final String CUR_DISPLAY_MODE = "/sys/class/display/mode";

        // Lines are concatenated without separators, and readLine drops the newline, so a one-line
        // file such as "1080p60hz\n" yields "1080p60hz", ready for exact table matching. A read
        // failure returns whatever was read so far, usually "".
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(
            CUR_DISPLAY_MODE
        ))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null when the sysfs mode is empty or unreadable. Otherwise it returns the mapped
     * label, or the raw mode when the table has no entry for it.
     */
    public static String getCurrentOutputModeBy5X(Context context){
        String str_ret = null;
        try {
            String displayMode = readDisplayMode();
            if (!TextUtils.isEmpty(displayMode)){
                str_ret = buildResolution5XItem(context, displayMode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        KLog.i(TAG, "getCurrentOutputModeBy5X return:"+str_ret);
        return str_ret;
    }

    /*
       [0]: display mode
       [1]: resolution
       [2]: fps
       未匹配时返回原始 display mode
     */
    private static String buildResolution5XItem(Context context, String display_mode){
        // The result defaults to the raw mode, so a value missing from the table, such as
        // "1080p30hz", is returned unchanged.
        String str_ret = display_mode;
        int item_index = -1;
        // 文案格式：resolution+Spaces+fps
        String [][] item_array = {
                {"7680x4320p60hz","7680x4320", "60(59.94Hz)"},
                {"7680x4320p50hz","7680x4320", "50Hz"},
                {"7680x4320p48hz","7680x4320", "48Hz"},
                {"7680x4320p30hz","7680x4320", "30(29.97Hz)"},
                {"7680x4320p25hz","7680x4320", "25Hz"},
                {"7680x4320p24hz","7680x4320", "24(23.976Hz)"},

                {"3840x2160p120hz","3840x2160", "120Hz"},
                {"3840x2160p100hz","3840x2160", "100Hz"},
                {"2160p60hz", "3840x2160", "60(59.94Hz)"},
                {"2160p50hz", "3840x2160", "50Hz"},
                {"2160p30hz", "3840x2160", "30(29.97Hz)"},
                {"2160p25hz", "3840x2160", "25Hz"},
                {"2160p24hz", "3840x2160", "24(23.976Hz)"},
                {"smpte24hz", "SMPTE", "24(23.976Hz)"},

                {"2560x1440p120hz","2560x1440", "120Hz"},
                {"2560x1440p100hz","2560x1440", "100Hz"},
                {"2560x1440p60hz","2560x1440", "60(59.94Hz)"},
                {"2560x1440p50hz","2560x1440", "50Hz"},

                {"1920x1080p120hz", "1920x1080", "120Hz"},
                {"1920x1080p100hz", "1920x1080", "100Hz"},
                {"1080p60hz", "1920x1080", "60(59.94Hz)"},
                {"1080p50hz", "1920x1080", "50Hz"},
                {"1080p24hz", "1920x1080", "24(23.976Hz)"},

                {"1280x720p120hz", "1280x720", "120Hz"},
                {"1280x720p100hz", "1280x720", "100Hz"},
                {"720p60hz", "1280x720", "60(59.94Hz)"},
                {"720p50hz", "1280x720", "50Hz"},
        };

        // The search is a linear, exact and case-sensitive match on column 0, and the first hit
        // wins. For example, "2160p50hz" matches, and the result is "3840x2160 50Hz", built from
        // columns 1 and 2.
        for(int i = 0; i < item_array.length; i++){
            if(item_array[i][0].equals(display_mode)){
                item_index = i;
                break;
            }
        }

        if(item_index >= 0){
            str_ret = item_array[item_index][1]+" "+item_array[item_index][2];
        }

        return str_ret;
    }


    //查询指定输出模式是否支持dv模式
    private static boolean isDVSupportMode(Context context, String outputMode){
        // Looks the method up with getMethod, which covers public methods including inherited
        // ones, unlike the getDeclaredMethod lookups above. A Boolean result is unboxed, and any
        // other result or any exception gives false.
        boolean ret = false;
        try {
            Object cls_DisplayFunctions = createDisplayInterface(context);
            if (cls_DisplayFunctions != null){
                final Class<?> cls_IDisplayFunctions = Class.forName(CLASS_IDisplayFunctions);
                final java.lang.reflect.Method method_isDVSupportMode =
                        cls_IDisplayFunctions.getMethod(METHOD_isDVSupportMode, String.class);

                Object value_DisplayFunc = cls_IDisplayFunctions.cast(cls_DisplayFunctions);
                Object result = method_isDVSupportMode.invoke(value_DisplayFunc, outputMode);
                if (result != null && result instanceof Boolean){
                    ret = (boolean) result;
                    KLog.i(TAG, "isDVSupportMode("+outputMode+") ----- return:"+ret);
                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        KLog.i(TAG, "isDVSupportMode("+outputMode+") ===== return false");
        return ret;
    }
}
