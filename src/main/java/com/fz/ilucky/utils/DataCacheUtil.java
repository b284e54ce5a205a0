/*
 * Caches lists of CMContentModel as JSON files. The save methods serialise a list with Gson and
 * overwrite one file per key; the load methods read the whole file back and parse it. Home data
 * goes to one file named homelist, and channel data to a file named channel_content_ followed by
 * the channel id. Both directories come from Constants.Path, which creates them on each lookup.
 */
package com.fz.ilucky.utils;

import com.fz.ilucky.model.CMContentModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataCacheUtil {

	public static void saveChannelContentList(String channelId , List<CMContentModel> data) {
		Gson gson = new Gson();
		String json = gson.toJson(data);
		saveToFile(Constants.Path.getChannelContentDataPath(), "channel_content_" + channelId , json);
	}


	public static List<CMContentModel> getChannelContentList(String channelId) {
		List<CMContentModel> data = new ArrayList<CMContentModel>();
		try {
			String json = getJsonFromFile(Constants.Path.getChannelContentDataPath() , "channel_content_" + channelId);
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();
			Type type = new TypeToken<List<CMContentModel>>(){}.getType();
			// If the file is missing or empty, json is "" and Gson returns null, so callers can
			// get null rather than the empty list. Malformed JSON throws, the exception is
			// swallowed, and the empty list is returned.
			data = gson.fromJson(json, type);
		} catch (Exception e) {
		}
		return data;
	}
	
	
	public static void saveHomeList(List<CMContentModel> data) {
		Gson gson = new Gson();
		String json = gson.toJson(data);
		saveToFile(Constants.Path.getHomeDataPath(), "homelist" , json);
	}

	public static void deleHomeList() {
		// Deleting a missing file does nothing. After this call, getHomeList returns null.
		new File(Constants.Path.getHomeDataPath() + "homelist").delete();
	}

	public static List<CMContentModel> getHomeList() {
		List<CMContentModel> data = new ArrayList<CMContentModel>();
		try {
			String json = getJsonFromFile(Constants.Path.getHomeDataPath() , "homelist");
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();
			Type type = new TypeToken<List<CMContentModel>>(){}.getType();
			data = gson.fromJson(json, type);
		} catch (Exception e) {
		}
		return data;
	}
	
	
	private static String getJsonFromFile(String filePath , String fileName){
		return getFromFile(filePath , fileName);
	}
	
	private static void saveToFile(String filePath , String fileName , String json) {
		
		File dirFile = new File(filePath);
		dirFile.mkdirs();
		
		// 如果文件已经存在则删除，然后重新建立写入流
		File file = new File(filePath + fileName);
		// The old file is deleted first, so opening the writer in append mode still leaves a file
		// holding only the new JSON.
		if (file.exists())
			file.delete();
		FileWriter fw = null;
		try {
			fw = new FileWriter(file.getAbsoluteFile(), true);
			fw.write(json);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private static String getFromFile(String filePath , String fileName) {
		String json = "";
		File f = new File(filePath+fileName);
		if (f.exists()) {
			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(f.getAbsoluteFile());
				br = new BufferedReader(fr);
				String linestr = "";
				// readLine drops line breaks. Gson's default toJson output contains none, so the
				// joined text parses the same.
				while((linestr=br.readLine())!=null){
					json += linestr;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
			}
		}
		return json;
	}

}
