/*
 * Resolves the path to a JSON configuration file and hands it back as a string. It first looks for
 * GNetTangSDK/Tang_Config_Data.json on mounted external storage. Failing that, it copies the
 * bundled asset GNetTangSDKRes/Tang_Config_Data.json into the app's files directory and returns
 * that copy's path. When both steps fail it returns "". Callers reach it through the lazily
 * created instance from getInstance.
 */
package com.tang.gnettangsdk;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GNetTangConfiguration {
	private static final String g_fileName = "Tang_Config_Data.json";
	private static GNetTangConfiguration m_instance = null;

	private String loadConferenceConfig(Context context){
		String strContent = null;
		try {
			InputStream is = context.getAssets().open("GNetTangSDKRes/" + g_fileName);

			BufferedReader readStream = new BufferedReader(new InputStreamReader(is));
			StringBuffer strStreamBuff = new StringBuffer();
			String strLine = null;
			// readLine strips line terminators, so the lines are joined with no breaks between
			// them.
			while((strLine = readStream.readLine()) != null){
				strStreamBuff.append(strLine);
			}
			strContent = strStreamBuff.toString();
			is.close();

		}catch (Exception e){
			// Any failure, including a missing asset, yields null rather than an exception.
			System.err.println("loadConfig failed.");
		}
		return strContent;
	}

	private String getConfigFileFromSDCard(){
		String strFullPath = null;
		// Returns null if storage is not mounted, or if the file is absent or cannot be checked.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String strSDRoot = Environment.getExternalStorageDirectory().getPath();
			if(!strSDRoot.endsWith("/")) strSDRoot += "/";
			strSDRoot += "GNetTangSDK/";
			strFullPath = strSDRoot + g_fileName;
		}
		if (strFullPath != null){
			try {
				File file = new File(strFullPath);
				if (!file.exists()) strFullPath = null;
			}catch (Exception e){
				System.err.println("check file whether exist in SD card error.");
				strFullPath = null;
			}
		}
		return strFullPath;
	}

	private String getConfigFileFromResPath(Context context){
		String strFullPath = null;
		// Resolves to <filesDir>/assets/GNetTangSDKRes; the directory is created if it is missing.
		String strPath = context.getFilesDir() + "/assets/GNetTangSDKRes";
		try {
			File dir = new File(strPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(strPath, g_fileName);
			FileOutputStream writeStream = new FileOutputStream(file);
			String strContent = loadConferenceConfig(context);
			// When the asset could not be read, an empty file is still written and its path is
			// still returned.
			if (strContent != null) {
				// getBytes uses the platform default charset.
				writeStream.write(strContent.getBytes());
			}
			writeStream.close();

			strFullPath = strPath + "/" + g_fileName;
		}catch (Exception e){
			strFullPath = null;
			System.err.println("getConfigFile error.");
		}
		return strFullPath;
	}

	public static GNetTangConfiguration getInstance(){
		if(m_instance == null) {
			m_instance = new GNetTangConfiguration();
		}
		return m_instance;
	}

	public String getConfigFile(Context context){
		String file = getConfigFileFromSDCard();
		if(file == null){
			file = getConfigFileFromResPath(context);
			if(file == null){
				// Callers receive "" instead of null when neither source works.
				file = "";
			}
		}
		return file;
	}

}
