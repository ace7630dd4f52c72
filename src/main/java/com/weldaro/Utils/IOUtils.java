/*
 * Static helpers for the app's folder on external storage: checking that storage is mounted,
 * measuring its free space, creating the DIR_NAME folder and renaming a downloaded file in place.
 */
package com.weldaro.Utils;

import android.os.Environment;
import android.os.StatFs;

import com.weldaro.kog;

import java.io.File;

public class IOUtils {
	
	public static final String DIR_NAME = "/pr/hjh_free/";
	public static final String DOWN_URL = "http://www.books.example/pr/hjh/";

	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes, well within int range.
	 */
	public static final int SD_MEMORY = 100*1024*1024;
	
	 public static boolean isExternalMemoryAvailable() {
	        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    }
	
	 public static File getSdCardPath(){
	    	return Environment.getExternalStorageDirectory();
	    }
	 
	 public static long getAvailableExternalMemorySize() {
	        if (!isExternalMemoryAvailable()) {
	            return -1;
	        } else {
	        	File path = Environment.getExternalStorageDirectory();
	            StatFs stat = new StatFs(path.getPath());
	            long blockSize = stat.getBlockSize();
	            long availableBlocks = stat.getAvailableBlocks();
	            // Both factors are long, so the product cannot overflow int. For example, 25,600
	            // free blocks of 4,096 bytes give 104,857,600, equal to SD_MEMORY. The method
	            // returns -1 when storage is not mounted.
	            return availableBlocks * blockSize;
	        }
	    }

	 public static void DirCheck(){
	    	File pr_dir = new File(getSdCardPath() + DIR_NAME);
	    	if (!pr_dir.exists()){
	    		pr_dir.mkdirs();
	    	}
	    }

	 public static void FileToRename(String root, String mp3, String edu){
		 File mp3_file = new File(root,mp3); // 다운받은파일의 원래의 파일명
		 File to = new File(root,edu); // 다운받은 파일의 바꿀 파일명
				
				kog.e("KDH", "mp3 = " + mp3);
				kog.e("KDH", "edu = " + edu);
				if (mp3_file.exists()) { // 해당파일이 존재하는지 체크한다.
					kog.e("KDH", "to = " + root + to.getName()); // to변수 확인
					
					mp3_file.renameTo(to);
				}

	 }
	 
	 
	 
}
