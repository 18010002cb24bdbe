/*
 * Supplies the app's SQLite database from a file on external storage, copying it out of a zipped
 * raw resource the first time or when the file's stored version is lower than the requested one.
 * getReadableDatabase caches the open handle and is the only entry point the rest of the code
 * needs; onCreate and onUpgrade both copy the file, and the copy runs before the database is
 * opened.
 */
package cn.cyrorel.d3surveyor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import cn.cyrorel.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class D3SurveyorDBHelper {
	public static String mDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath()	+ "/D3Surveyor";
	public static String mDatabaseName = "d3surveyor.sqlite";
	public static int mDBVersion = 1;
	private SQLiteDatabase mDB = null;
	private int mVersion;
	Context mContext;
	
	public D3SurveyorDBHelper(Context context, int version){
		super();
		assert context != null;
		mContext = context;
		mVersion = version;
		Log.i(mDatabasePath+"/"+mDatabaseName+":"+new File(mDatabasePath+"/"+mDatabaseName).exists());		
	}
	
	public D3SurveyorDBHelper(Context context){
		this(context, mDBVersion);
	}
	
	/**
	 * Reuses an open handle; otherwise ensures the file exists, opens it, and when its user
	 * version is lower than requested closes it, replaces the file from the resource and opens it
	 * again.
	 */
	public SQLiteDatabase getReadableDatabase(){
		if(mDB != null && mDB.isOpen())
			return mDB;
		
		File file = new File(mDatabasePath, mDatabaseName);
		
		if(!file.exists()){
			onCreate();
		}
		
		openDatabase();
		
		int version = mDB.getVersion();
		
		Log.i(String.format("DB version current=%d request=%d",version,mVersion));
		
		if( version < mVersion){
			mDB.close();
			onUpgrade(version, mVersion);
			openDatabase();
		}
		
		return mDB;
	}
	
	
	/**
	 * Throws when the copy fails, so no empty or half-written file is opened as the database.
	 */
	public void onCreate(){
		File file = new File(mDatabasePath, mDatabaseName);		
		if (!copyDatabase())
			throw new SQLiteException("Cannot copy the database to " + file);
	}
	
	public void onUpgrade(int oldVersion, int newVersion){
		onCreate();
	}
	
	/**
	 * Passing an absolute path makes the context open this file instead of one in the app's
	 * private database folder.
	 */
	private void openDatabase(){
		mDB = mContext.openOrCreateDatabase(mDatabasePath + "/" + mDatabaseName, Context.MODE_PRIVATE, null);
	}  	  
	
    /**
     * Writes only the first entry of the zip to the database path, overwriting any existing file;
     * returns true on success.
     */
    public boolean copyDatabase(){
		File file = new File(mDatabasePath, mDatabaseName);	
		
		/* create parent directories by making the file path a directory, then removing it */
		if(!file.exists()){
			if(!file.mkdirs()){
				Log.i("mkdirs failed");
			}else{
				file.delete();
		    }
		}
		
		/* Copy the database from the zipped raw resource */  		
		Log.i("Copy database begin");
		int totalLen=0;
		try {  
			InputStream is = mContext.getResources().openRawResource(R.raw.d3surveyor);
			Log.i(file.toString()+":"+file.exists());
			FileOutputStream fos = new FileOutputStream(file);  
			/* process zip file */
			ZipInputStream zipis = new ZipInputStream(new BufferedInputStream(is));
	        ZipEntry sourcezipEntry;  
	        sourcezipEntry = zipis.getNextEntry();
	        BufferedInputStream bis = new BufferedInputStream(zipis);
			
			final int bmsize=8192;
			byte[] buffer = new byte[bmsize]; 
			int rlen;
			totalLen = (int)sourcezipEntry.getSize();
			int readLen=0;
	
			// read returns -1 at the end of the zip entry, which ends the loop.
			while((rlen=bis.read(buffer))>0){
				fos.write(buffer,0,rlen);
				readLen+=rlen;
			}
			Log.i("Read sum="+readLen);

			fos.flush();
			fos.close();			
			zipis.close();
		} catch (IOException e) {  
			e.printStackTrace();  
			// A half-written file would pass for the database at the next start.
			file.delete();
			return false;
		}  		    
		Log.i("Copy database done");  
		return true;
    }
}
