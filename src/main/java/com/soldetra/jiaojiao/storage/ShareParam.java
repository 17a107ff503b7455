/*
 * Static helpers over SharedPreferences. Typed put, get and delete calls use the private file
 * named by SHAREDPEFERENCES_NAME, and each write is committed synchronously. Object put and get
 * instead store a Base64 string of a Java-serialized object in the default preferences, which is a
 * separate file, so a key written one way cannot be read the other way.
 */
package com.soldetra.jiaojiao.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/***
 * 保存share数据需要的工具类
 *
 */
public class ShareParam {



	/**
	 * Every typed helper opens this file; the object helpers do not.
	 */
	private final static String SHAREDPEFERENCES_NAME = "MoreMoney";

	/**
	 * Held only in memory and never persisted, so it returns to false whenever the process
	 * restarts.
	 */
	public static boolean modifyInfoFlag = false;

	/**
	 * 保存String类型数据
	 */
	public static void putStringParam(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPEFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes to disk before returning and blocks the calling thread; its boolean result
		// is discarded here and in the other typed writers.
		editor.commit();
	}

	/**
	 * 保存int类型数据
	 */
	public static void putIntParam(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPEFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 保存Boolean类型数据
	 */
	public static void putBooleanParam(Context context, String key,
									   boolean value) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPEFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 获取String类型数据
	 */
	public static String getStringParam(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPEFERENCES_NAME, Context.MODE_PRIVATE);
		//如果未存储相应的key则返回空字符串
		return sp.getString(key, "");
	}

	/**
	 * 获取int类型数据
	 */
	public static int getIntParam(Context context, String key, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPEFERENCES_NAME, Context.MODE_PRIVATE);
		//如果未存储相应的key则返回defaultValue
		return sp.getInt(key, defaultValue);
	}

	/**
	 * 获取Boolean类型数据
	 */
	public static boolean getBooleanParam(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPEFERENCES_NAME, Context.MODE_PRIVATE);
		//如果未存储相应的key则返回false
		return sp.getBoolean(key, false);
	}

	/**
	 * 删除key的value
	 */
	public static void deleteParamValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPEFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removing a missing key is harmless, and later reads return each getter's default.
		editor.remove(key);
		editor.commit();
	}


	/**
	 * Object对象是实体Bean时，需要实现Serializable 接口，这样才能被序列化
	 *
	 * 该方法用于保存实体bean对象到默认的SharedPreferences
	 */
	public static boolean putObjectToShare(Context context, Object object, String key) {
		// Uses the default preferences, not SHAREDPEFERENCES_NAME, so getStringParam will not see
		// this value under the same key.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A null object deletes the key, and the commit result is returned as success.
		if (object == null) {
			//传入的实体Bean对象是null，清除这个对象
            return sp.edit().remove(key).commit();
        }
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		//将实体对象写入ObjectOutputStream
		try {
			// A non-Serializable object makes writeObject throw NotSerializableException, an
			// IOException; false is returned and nothing is stored.
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		//将实体对象字节数组Base64编码转换后放入String
		String baosString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		try {
			// A close failure is only printed, because the encoded string has already been taken.
			baos.close();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//将POJO的字节字符串放入SharedPreference的文件里
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, baosString);
		return editor.commit();
	}

	/**
	 * 从SharedPreference中取出实体对象
	 */
	public static Object getObjectFromShare(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		try {
            //读取字节
            String objectBase64 = sp.getString(key, "");

            // A missing key returns null, the same result as a failed read.
            if (objectBase64 == null || objectBase64.equals("")) {
                return null;
            }

            // A corrupt string makes the decoder throw IllegalArgumentException, which the catch
            // below turns into null.
            byte[] bytes = Base64.decode(objectBase64.getBytes(), Base64.DEFAULT);

            //封装到字节流
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            //获取到对象，进行反序列化
            Object object = ois.readObject();
            //关闭流
            bais.close();
            ois.close();
            //返回获得的实体对象
            return object;
        } catch (Exception e) {
            // Every failure is printed and collapses to the null returned below, which callers
            // cannot tell apart from an absent key.
            e.printStackTrace();
        }
        return null;
    }
}
