/*
 * Converts between JSON text and plain objects by reflection over each class's declared fields and
 * its set/get methods. On the way in, parse hands a JSONObject to parseFromJsonObject, which
 * creates the target instance, turns each snake_case key into a camelCase field name and calls the
 * matching setter. Nested objects recurse through parseFromJsonObject, and arrays go through
 * parseListFromJsonArray, with element types read from the field's generic type. On the way out,
 * toJsonString calls toJsonObject, which walks the class and each superclass, reads each field
 * that has a getter and passes the value to processField, recursing into lists and nested objects.
 * With format set, camelCase field names become snake_case keys; all methods are static and keep
 * no state between calls.
 */
package com.evvinor.tools;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked","TryWithIdenticalCatches"})
public class JsonParser {

    public static final String TAG = "JsonParser";

    // Any failure, from malformed JSON to a missing setter or a setter type mismatch, is printed
    // and turned into a null return, so callers never get a partly filled object.
    public static <T> T parse(String jsonStr, Class<T> beanClass) {

        try {
            return parseFromJsonObject(new JSONObject(jsonStr), beanClass, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // parantInstance is the object being filled one level up; it is passed down through recursion
    // so a nested inner-class instance can be built with it as its enclosing instance, and it is
    // null at the top level.
    public static <T> T parseFromJsonObject(JSONObject jsonObject, Class<T> subClsObject, Object parantInstance) throws InstantiationException, JSONException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {

        Object instance = null;
        // A '$' in the name of a non-static class is taken to mean an inner class. Its first public
        // constructor is called with parantInstance as the enclosing instance.
        if(subClsObject.getName().contains("$") && !Modifier.isStatic(subClsObject.getModifiers())){
            Constructor[] constructs = subClsObject.getConstructors();
            instance = constructs[0].newInstance(parantInstance);
        }else{
            // Every other class needs a no-argument constructor that newInstance can reach, or the
            // exception ends the whole parse.
            instance = subClsObject.newInstance();
        }

        JSONArray keysArray = jsonObject.names();
        // names() is null for an empty object
        for(int i = 0; keysArray != null && i < keysArray.length(); ++i){
            String key = (String) keysArray.get(i);
            Object value = jsonObject.get(key);

            // For example the key "user_name" becomes the field "userName" and the setter name
            // "setUserName".
            key = tranStringToCamelField(key);
            String methodName = transFieldNameToSetMethodName(key);

            // Only fields declared directly on subClsObject are found, not inherited ones; a key
            // with no such field is logged by getField and skipped.
            Field field = getField(subClsObject, key);

            if (null == field){
                continue;
            }

            if (value instanceof JSONArray) {
                // For a field declared as List<Item> this yields Item, which becomes the class
                // each object element of the array is built as.
                Type type = getGenericTypeFromField(field.getGenericType());
                Object[] methodParams = new Object[1];
                methodParams[0] = parseListFromJsonArray((JSONArray)value, type, instance);
                // The setter must be declared on subClsObject itself and take exactly the field's
                // declared type, for example setItems(List) for a List<Item> field.
                Method method = subClsObject.getDeclaredMethod(methodName, field.getType());
                method.invoke(instance, methodParams);
            }else if (value instanceof JSONObject) {
                Object[] methodParams = new Object[1];
                methodParams[0] = parseFromJsonObject((JSONObject) value, field.getType(), instance);
                Method method = subClsObject.getDeclaredMethod(methodName, field.getType());
                method.invoke(instance, methodParams);

            } else if (value instanceof String && field.getType() == value.getClass()) {
                Method method = subClsObject.getDeclaredMethod(methodName, field.getType());
                method.invoke(instance, value);
            } else if(value instanceof Integer || value instanceof Long || value instanceof Boolean || value instanceof Double) {
                Method method = subClsObject.getDeclaredMethod(methodName, field.getType());
                method.invoke(instance, value);
            }else{
                // JSONObject.NULL and strings for non-String fields land here and leave the field
                // at whatever value the constructor gave it.
                Log.e("jsonparse", "parseFromJsonObject not parse the class : " + value.getClass());
            }
        }

        return (T)instance;
    }
    // Returns null rather than throwing so parseFromJsonObject can skip keys that have no matching
    // field.
    private static<T> Field getField(Class<T> subClsObject, String fieldName) {

        try{
            return subClsObject.getDeclaredField(fieldName);
        }catch (NoSuchFieldException e){
            Log.e(TAG, "getField : " + subClsObject.getName() + " , fieldName : " + fieldName);
            Log.e(TAG, "getField : " + e.getCause() + " ; " + e.getMessage());
            return null;
        }
    }
    // Each element is handled by its JSON type: objects become instances of subClsObject, and
    // nested arrays recurse with the next inner type argument, so List<List<Item>> gives
    // List<Item> and then Item. Strings, numbers and booleans are added as they are, and an empty
    // array gives an empty list.
    private static<T> List parseListFromJsonArray(JSONArray jsonArray, Type subClsObject, Object parantInstance) throws JSONException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException {

        List<T> values = new ArrayList();
        for(int i = 0; i < jsonArray.length(); ++i){
            Object childObj = jsonArray.get(i);

            if(childObj instanceof JSONObject){
                values.add(parseFromJsonObject((JSONObject)childObj,(Class<T>)subClsObject, parantInstance));
            }else if(childObj instanceof JSONArray){

                Type type = getGenericTypeFromField(subClsObject);

                values.add((T)parseListFromJsonArray((JSONArray)childObj, type, parantInstance));
            }else{
                values.add((T)childObj);
            }
        }
        return values;
    }

    // Returns the last actual type argument of a parameterized type, so Map<String, Item> would
    // give Item, and returns null for a plain class.
    private static Type getGenericTypeFromField(Type subClsObject) {
        Type type = null;
        boolean isObjectBlock = ParameterizedType.class.isAssignableFrom(subClsObject.getClass());
        if(isObjectBlock){
            Type[] types = ((ParameterizedType)subClsObject).getActualTypeArguments();
            for (Type t : types) {
                type = t;
            }
        }
        return type;
    }

    // Removes each underscore and upper-cases the character after it, so "a_b_c" becomes "aBC".
    // The loop runs only while the first underscore is past index 0, so a string that starts with
    // an underscore, such as "_a_b", is returned unchanged.
    private static String tranStringToCamelField(String s){

        if(TextUtils.isEmpty(s)){
            return "";
        }

        int findIndex = s.indexOf("_");
        while (findIndex > 0) {
            String head = s.substring(0, findIndex);
            String c = s.substring(findIndex+1, findIndex+2).toUpperCase();
            String tail = s.substring(findIndex+2);
            s = head + c + tail;
            findIndex = s.indexOf("_");
        }

        return s;
    }

    // "userName" gives "setUserName"; only the case of the first character changes.
    private static String transFieldNameToSetMethodName(String key){
        StringBuffer sb = new StringBuffer();
        sb.append("set");
        sb.append(key.substring(0,1).toUpperCase());
        sb.append(key.substring(1));
        return sb.toString();
    }

    // Only "get" names are built, so a getter written as isActive is not matched and its field is
    // left out of the output.
    private static String transFieldNameToGetMethodName(String key){
        StringBuffer sb = new StringBuffer();
        sb.append("get");
        sb.append(key.substring(0,1).toUpperCase());
        sb.append(key.substring(1));
        return sb.toString();
    }


    // Keys are written with the field names unchanged.
    public static String toJsonString(Object obj) {
        return toJsonString(obj, false);
    }
    // Any failure is printed and yields an empty string instead of an exception.
    public static String toJsonString(Object obj, boolean format) {

        String res = "";

        try{
            JSONObject jsonObject = null;
            jsonObject = toJsonObject(obj, format);

            if (null != jsonObject) {
                res = jsonObject.toString();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    // Fields are written class by class from the runtime class up to, but not including, Object;
    // JSONObject.put replaces an existing key, so a superclass field with the same name as a
    // subclass field overwrites the subclass value.
    public static JSONObject toJsonObject(Object obj, boolean format) throws InvocationTargetException, IllegalAccessException, JSONException {

        JSONObject json = new JSONObject();

        Class objClas = obj.getClass();

        while (objClas != Object.class) {
            processObjectField(obj, format, json, objClas);
            objClas = objClas.getSuperclass();
        }

        return json;
    }

    // The getter is looked up only on the class that declares the field, so a getter defined only
    // in a subclass or superclass is not found here and the field is skipped after logging.
    private static void processObjectField(Object obj, boolean format, JSONObject json, Class objClas) throws IllegalAccessException, InvocationTargetException, JSONException {
        Field[] fields = objClas.getDeclaredFields();

        for (Field field :
                fields) {

            if (field.getName().equalsIgnoreCase("this$0")) {//忽略非静态内部类
                continue;
            }

            Method method = null;
            String methodName = transFieldNameToGetMethodName(field.getName());
            try {
                method = objClas.getDeclaredMethod(methodName);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "processObjectField" + objClas.getName() + ", field.getName() : " + field.getName());
                Log.e(TAG, "processObjectField : " + e.getCause() + " ; " + e.getMessage());
            }

            if (null == method) continue;
            Object returnValue = method.invoke(obj);

            processField(format, json, field, returnValue);

        }
    }

    // The order of checks decides the output. Lists become arrays; strings, whole numbers,
    // booleans and doubles are written directly; and JSONObject and JSONArray values are kept as
    // they are. Any other non-null value is converted as a nested object by toJsonObject, and null
    // becomes an empty string so the key is still present.
    private static void processField(boolean format, JSONObject json, Field field, Object returnValue) throws IllegalAccessException, InvocationTargetException, JSONException {

        if (returnValue instanceof List) {
            JSONArray jsonArray = toJsonArray((List<?>) returnValue, format);
            fillJsonObject(json, field, jsonArray, format);

        }else if (returnValue instanceof String ||
                returnValue instanceof Integer ||
                returnValue instanceof Long ||
                returnValue instanceof Boolean ||
                returnValue instanceof Double ){

            fillJsonObject(json, field, returnValue, format);

        } else if(returnValue instanceof JSONObject ||
                returnValue instanceof JSONArray) {

            fillJsonObject(json, field, returnValue, format);
        }else if (returnValue != null){
            JSONObject jsonObject = toJsonObject(returnValue, format);
            fillJsonObject(json, field, jsonObject, format);

        }else{
            fillJsonObject(json, field, "", format);
        }
    }

    // With format set, "userName" is written under the key "user_name".
    private static void fillJsonObject(JSONObject json, Field field, Object returnValue, boolean format) throws JSONException {

        if(format){
            json.put(transCamelFieldToUnderLine(field.getName()), returnValue);
        }else{
            json.put(field.getName(), returnValue);
        }
    }

    // Elements follow the same rules as processField, with nested lists recursing and any other
    // element type converted by toJsonObject.
    private static JSONArray toJsonArray(List<?> arr, boolean format) throws IllegalAccessException, InvocationTargetException, JSONException {

        JSONArray jsonArray = new JSONArray();

        for (Object obj :
                arr) {
            if (obj instanceof String ||
                    obj instanceof Integer ||
                    obj instanceof Long ||
                    obj instanceof Boolean ||
                    obj instanceof Double){
                jsonArray.put(obj);
            }else if(obj instanceof List){

                JSONArray array = toJsonArray((List<?>)obj, format);
                jsonArray.put(array);
            } else if (obj instanceof JSONObject ||
                    obj instanceof JSONArray){

                jsonArray.put(obj);
            }else{
                jsonArray.put(toJsonObject(obj, format));
            }
        }

        return jsonArray;
    }

    // Character codes 65 to 90 are ASCII 'A' to 'Z'; each is replaced by an underscore and the
    // lowercase letter 32 codes higher, so "userName" becomes "user_name" and "URL" becomes
    // "_u_r_l".
    private static String transCamelFieldToUnderLine(String fieldName){
        StringBuffer sb = new StringBuffer();

        for (char c : fieldName.toCharArray()) {
            if (c >= 65 && c <= 90) {
                sb.append("_");
                sb.append((char)(c + 32));
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

}
