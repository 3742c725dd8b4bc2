/*
 * Reads files from a card's mycp-data directory through a helper HTTP server on localhost. The
 * constructor installs the helper executable via CopyFiles and records its path. login must
 * succeed before any content calls. It finds the data directory, reads the Wi-Fi MAC address and
 * asks the server for a login reply, starting the helper if nothing answers, then stores that
 * reply as the path prefix. get_uri builds request URLs from that prefix, and
 * get_path_content_text and get_path_content_inputstream fetch them as text or as a stream. Every
 * failure in login shows a dialog whose OK button exits the process.
 */
package com.tellara.lcdecrypt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LCdecrypt {
	private static final String TAG = "LC";
	Context context;

	private String abs_exe;

	/**
	 * Every request goes to the helper HTTP server on the loopback interface at this port.
	 */
	private static String base_url = "http://localhost:28317/";
	
	/**
	 * Static, so the prefix returned by login is shared by all instances; get_uri inserts it
	 * between base_url and each encoded path.
	 */
	private static String path_insert; 

	public String mycp_data_dir;
    public LCdecrypt(Context parent_context, int resid, int resid_x86) {
    	dbg("LCdecrypt");
    	context = parent_context;
    	CopyFiles cf = new CopyFiles(context);
    	cf.copy_files(resid, resid_x86);
    	
    	abs_exe = context.getFileStreamPath(cf.lcmedia_exe()).getPath();
    	dbg("abs_exe " + abs_exe);
    }
	
	/**
	 * Returns the whole response body as text, or null on any exception, including a refused
	 * connection, which login treats as the server not running. Each chunk of up to 16384 bytes is
	 * decoded as UTF-8 and appended.
	 */
	private String get_url_content_string(String uri) {
		try {	
			

	        dbg("getStream "+uri);	
       
	        URL url = new URL(uri);
	        
	        URLConnection conn = url.openConnection();
	        conn.setConnectTimeout(1000);
	        
	
	        InputStream inputstream = (InputStream) conn.getContent();
	        	        		
	        String returned_string="";
	        byte buffer[] = new byte[16384];
	        while (true) {
	        	int size_read = ((InputStream) inputstream).read(buffer);
	        	if (size_read<=0) break;
	        	returned_string += new String(buffer,0,size_read,"UTF-8");	
	        }
	        return returned_string;        	
	        		
		} catch (Exception e) {
			dbg("get_url_content catch error %s" + e.toString());
	        return null;
		}
        		 
	}

	// Looks for a "mycp-data" directory under external storage, its subdirectories and mounted card filesystems
	private boolean scan_mycp_data_dir() { 
						
		// Candidates are tried in order: the external storage root, each of its direct entries,
		// then the mount points of vfat, fuse or sdcardfs filesystems. The first with an existing
		// mycp-data wins.
		mycp_data_dir = "";
		String sdcard_path = 
	    		android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		List<String> possible_root = new ArrayList<String>();
		possible_root.clear();
		possible_root.add(sdcard_path);
		File files[] = (new File(sdcard_path)).listFiles();
		if (files!=null){
			for (File f:files){
				possible_root.add(f.getAbsolutePath());
			}
		}

		 try {
	           String line;
	           FileInputStream fstream;
	           fstream = new FileInputStream("/proc/mounts");
	           DataInputStream in = new DataInputStream(fstream);
	           BufferedReader br = new BufferedReader(new InputStreamReader(in));
	           while ( (line = br.readLine()) != null   ) {
	        	   	// /proc/mounts lines are whitespace separated as device, mount point and
	        	   	// filesystem type. A malformed line throws, which ends the scan but keeps the
	        	   	// candidates already gathered.
	        	   	StringTokenizer st = new StringTokenizer(line);
	            	String dev = st.nextToken();
	            	String mnt = st.nextToken();
	            	String fstype = st.nextToken();
	            	dbg(dev+" "+mnt+" '"+fstype+"':"+fstype.length());
	            	if (fstype.equals("vfat") || fstype.equals("fuse") || fstype.equals("sdcardfs")) {
		            	possible_root.add(mnt);
	            	}
	            }
	           in.close();
		 } catch (Exception e) {
	            dbg("Error: " + e.getMessage());
	       }
	        
		boolean found = false;
		for (int i=0;i<possible_root.size();i++) {
			mycp_data_dir = possible_root.get(i)+"/mycp-data";
			File dir = new File(mycp_data_dir);
			if (dir.exists()) {
				dbg("found");
				found = true;
				break;
			}
		}
		
		// If none matches, mycp_data_dir is left pointing at the last candidate. The dialog cannot
		// be dismissed without exiting the process.
		if (!found) {
		
			dbg("sdcard/mycp-data Not found!!!!!!!!!!!!!!!!!!!!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("(Error 0001) 找不到多媒體電子書卡片，請插入正確的電子書卡片再重新開啟程式")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			builder.create().show();
						
			return false;
		}
        
		dbg("mycp_data: " + mycp_data_dir);
        return true;
	}
	
	public boolean login(String login_string) {
		dbg("login");
		path_insert = "xxxx";

		if (!scan_mycp_data_dir()) return false;
		
		WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (w==null) {
			dbg("WifiManager Not found!!!!!!!!!!!!!!!!!!!!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("請開啟無線網路 Wifi(不需要連線)然後再執行一次")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			builder.create().show();
							
        	
        	return false;
        }
        // Wi-Fi is switched on because the MAC address is read from the connection info and passed
        // to the server. A null address stops the login.
        w.setWifiEnabled(true);
        String smac_addr = w.getConnectionInfo().getMacAddress();
        
        
        if (smac_addr==null) {
			dbg("macAddr null");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("請開啟無線網路 Wifi(不需要連線)然後再執行一次")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			builder.create().show();
        
        	return false;
        }
        
        dbg("mac addr " + smac_addr);
        
        
        boolean not_found_started = false;
        String login_url = base_url+"_LOGIN_/"+login_string;
		// At most two requests are made. The first failure starts the executable with the data
		// directory and MAC as arguments and waits 3000 ms. A second failure shows the error
		// dialog and returns false.
		while ((path_insert = get_url_content_string(login_url))==null) 
		{
			// can not connect try to spawn
			if (!not_found_started) {
				dbg("httpd not running");
				try {				
					
					dbg("before ");
					  // Execute a system command
					Runtime.getRuntime().exec(abs_exe+" "+mycp_data_dir+" "+smac_addr);
					SystemClock.sleep(3000);
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
				dbg("after");
				not_found_started = true;
			}
			else {
				dbg("httpd started and die");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("連線授權失敗，請檢查網路是否有連線 20131016 14:02")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						System.exit(1);
					}
				});
				builder.create().show();
						
				return false;
			}
		}
		
		// A reply containing ERROR: anywhere is shown to the user; any other reply becomes the
		// path prefix.
		if (path_insert.indexOf("ERROR:")>=0) {
			dbg("Error found");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("錯誤："+path_insert)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			builder.create().show();
						
			return false;
		}
		
		dbg("path_insert "+path_insert);
		

		return true;
	}
	
	public String get_uri(String uri) {
		// Example: img\a.png becomes /img/a.png and then encodes to %2Fimg%2Fa.png, so the slashes
		// travel encoded. An empty uri throws StringIndexOutOfBoundsException from substring.
		uri = uri.replace('\\','/');
		String dest;
		if (!uri.substring(0, 1).equals("/")) {
			dest = "/"+uri;
		}
		else dest = uri;
				
		// Do not put 2nd parameter!!!
		dest = URLEncoder.encode(dest);
		
		return base_url+path_insert+dest;
	}
	
	public String get_path_content_text(String uri) {		
		
		return get_url_content_string(get_uri(uri));
	}
	

	/**
	 * Returns the open response stream for the caller to read and close, or null if the URL,
	 * connection or content fails.
	 */
	public InputStream get_path_content_inputstream(String uri) {		
					
		uri = get_uri(uri);
		try {		
			
	        dbg("getStream "+uri);	
	       
			
			URL url = new URL(uri);
			
			dbg("url "+url);
			
			URLConnection conn = url.openConnection();
	        conn.setConnectTimeout(1000);
	        
	      			
			return (InputStream) conn.getContent();
			
				 
		} catch (Exception e) {
			dbg("get_url_content catch error %s" + e.toString());
	        return null;
		}
		
	}
		

	/**
	 * Debug output is discarded.
	 */
	private void dbg(String text) {
	}
}
