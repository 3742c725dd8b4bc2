/*
 * Installs a native executable from the app's raw resources into its private files directory,
 * choosing the x86 or non-x86 resource and file name from a CPU check made once in the
 * constructor. copy_files is the entry point. It copies the resource only when the installed file
 * is missing, differs in size, or has a timestamp that differs from the package's last update
 * time, and then marks it executable with chmod 700. Each copy stamps the file with that update
 * time, so later calls on an unchanged install skip the copy.
 */
package com.tellara.lcdecrypt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CopyFiles {
	Context context;
	int FLAG_EXE = 1;
	boolean is_x86;
	/**
	 * Package last-update time in milliseconds; it stays 0 if the package lookup fails, in which
	 * case copied files keep their write time.
	 */
	long ref_date;
		
	CopyFiles(Context context1){
		context = context1;
		is_x86 = isX86();
		dbg("is_x86 " + is_x86);
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			dbg("getPackageInfo failed");
			e.printStackTrace();
			return;
		}
		ref_date = pi.lastUpdateTime;
		dbg("ref_date " + ref_date);
	}

    public boolean isX86() {
    	String cpu_arch = System.getProperty("os.arch");
    	dbg("cpu arch " + cpu_arch);
    	
    	if (cpu_arch!=null && cpu_arch.indexOf("86")>=0) return true; // e.g. i386, i686, x86_64
    	
        // Reached only when os.arch has no "86". Any cpuinfo line containing the fixed marker
        // counts as x86, and a read error leaves the answer false.
        boolean arch_is_x86 = false;
        FileInputStream fstream;
        try {
            String line;
            fstream = new FileInputStream("/proc/cpuinfo");
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            while ( (line = br.readLine()) != null   ) {
            	if (line.contains("placeholder")) {
                    arch_is_x86 = true;
                    break;
                }
            }
            br.close();
            in.close();
            fstream.close();
            if (arch_is_x86) dbg("is x86");
        } catch (Exception e) {
            dbg("Error: " + e.getMessage());
        }
        return arch_is_x86;
    }
    
    public String lcmedia_exe() {
		return is_x86 ? "lcmediad_x86" : "lcmediad";

	}
	
	private void resource_to_file(int resid, File targetfile)
	{
		InputStream inputStream = context.getResources().openRawResource(resid);
        try {
            byte[] buffer = new byte[1024];
            int size = 0;
            // Deleting first and writing through a new stream replaces the file. An IOException is
            // swallowed, so a partial file may remain, and the size check catches it on the next
            // call.
            targetfile.delete();

            FileOutputStream fos = new FileOutputStream(targetfile);
            while ( (size = inputStream.read(buffer, 0, 1024)) > 0) {
            	fos.write(buffer, 0, size);
            }
            fos.close();
            
            // Stamping ref_date lets the timestamp test in copy_file_if_necessay pass next time.
            if (ref_date!=0) targetfile.setLastModified(ref_date);
        } catch (java.io.IOException e) {
        }
	}
	
	long get_resource_size(int resid)
	{
		InputStream inputStream = context.getResources().openRawResource(resid);
		int size;
		try {
			// available() on the raw resource stream is taken as its full length. The -1 returned
			// on failure never equals a file length, so it forces a copy.
			size = inputStream.available();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}		
		return ((long) size)&0xffffffff;
	}
	
	private void copy_file_if_necessay(String filename, int resid, int flag)
	{		
		String abs_path = context.getFileStreamPath(filename).getPath();
		File targetfile = new File (abs_path);
 				
		// Example: with ref_date 5000 and a file time of 5400, the times differ by 400 ms, under
		// the 1000 ms tolerance, so a same-size existing file is kept.
		if (!targetfile.exists()
				|| (targetfile.length() != get_resource_size(resid))
				|| Math.abs(targetfile.lastModified()-ref_date)>=1000) {
			resource_to_file(resid, targetfile);
			
			dbg("file copied " + filename);
	        try {
		        Runtime.getRuntime().exec("/system/bin/chmod 700 " + abs_path); 
	        } catch (IOException ex) {
	             dbg("chmod failed"+abs_path);
	             ex.printStackTrace();
	        }
		}		
	}
	
	
	public void copy_files(int resid, int resid_x86) {
		dbg("!! copy_files");
		copy_file_if_necessay(lcmedia_exe(), is_x86 ? resid_x86 : resid, FLAG_EXE);
	}

	private static void dbg(String text) {
	}
}
