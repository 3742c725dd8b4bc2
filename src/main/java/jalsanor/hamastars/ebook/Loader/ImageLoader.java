/*
 * Decodes book page images into Bitmaps from one of three sources chosen by static Config and
 * GlobalSetting flags: bundled assets when the book is a single book without expansion files, a
 * CipherInputStream when both cipher flags are on, or otherwise a plain file or the Config.lcde
 * stream when isTellaraCipher is set. Several loaders decode twice. The first pass sets
 * inJustDecodeBounds to read the size, an inSampleSize is picked from that size, and the second
 * pass decodes pixels before BitmapOperation.createScaledBitmap fits the result. Most public
 * loaders pass their result through BitmapTooLargeScale. On OutOfMemoryError several of them call
 * Main.controller.imageCache.releaseMemory, and the double-page LoadImage path falls back to
 * readBitmap.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Keeps no image state of its own: paths, screen sizes and source choice are read from static
 * Config, GlobalSetting and Main fields on each call, and the Context given to the constructor is
 * not stored.
 */
public class ImageLoader {
	/**
	 * Log tag used only by readBitmap's size and sample logging.
	 */
	String TAG = "reSize";
	
	/**
	 * Main log tag for the loaders below; DEV3 is declared but never read here.
	 */
	final String DEV = "ImageLoader";
	final String DEV3 = "ImageLoader3";
	
	public ImageLoader(Context context) {
	}

    public Bitmap LoadTitlePage(String targetDirectoryPath){
        // Unlike the other loaders, this builds the path from the caller's directory rather than
        // Config.getTargetDirectoryPath().
        String filePath = targetDirectoryPath + File.separator + Config.ResourceDirectoryPath + File.separator + "TitlePage.jpg";
        File file = new File(filePath);
        // Stays null if every decode fails, so callers get null instead of an exception.
        Bitmap bitmap = null;

        try {
            // Single-book resources are read from assets unless expansion files are in use. The
            // file stream is opened only when the asset is not used.
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
                try {
                    bitmap = BitmapFactory.decodeStream(Config.assetManager.open(Config.singleBookRootPath + "Resource/" + "TitlePage.jpg"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                // The buffered stream is read only by the cipher decode; the plain decode below
                // goes by path, so here the stream is just closed. A missing file throws
                // FileNotFoundException, which the outer IOException catch turns into a null
                // return.
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                if(Config.cipherEnable && GlobalSetting.isCipherEnable){//decode image with cipher
                    bitmap = BitmapFactory.decodeStream(new CipherInputStream(bis, CipherInit.getDeCipher()));
                }

                // Covers both the case where cipher decoding is off and the case where the cipher
                // stream produced no bitmap, so a file that is not encrypted still loads when the
                // cipher flags are on.
                if(bitmap == null)
                    bitmap = BitmapFactory.decodeFile(filePath);

                bis.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
	/**
	 * 得到圖片尺寸(id 等同  filename  ex:006-001.jpg)
	 * @param id
	 * @return array
	 */
	public int[] getBitmapSize(String id) {
		// Only the image header is read (inJustDecodeBounds), so no pixel memory is allocated; the
		// answer is {outWidth, outHeight}, for example {1200, 1600} for a 1200x1600 page.
		String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + id;

		Bitmap b = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {

			InputStream inputStream;
			try {
				inputStream = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + id);
				b = BitmapFactory.decodeStream(inputStream, null, opt);
			} catch (IOException e) {
				// The asset fallback looks in the target directory itself, without
				// ResourceDirectoryPath, unlike the other paths in this method.
				b = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + id , opt);
				e.printStackTrace();
			}

		} else {
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){//解密图片

					CipherInputStream cis =null;
					
					try {
						cis = new CipherInputStream(new FileInputStream(filePath),CipherInit.getDeCipher());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
	                b = BitmapFactory.decodeStream(cis, null, opt);
		
	            }else{
	            	
	            	if (Config.isTellaraCipher)
						b = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt); 
	            	else
	            		b = BitmapFactory.decodeFile(filePath, opt);
	            }
			
		}

		// A bounds-only decode normally returns null, so this guard seldom fires; it frees pixels
		// if a bitmap was returned anyway.
		if (b != null) b.recycle();

		return new int[] { opt.outWidth, opt.outHeight };
	}

	public Bitmap LoadImage(String name) {
		Log.d(DEV, "放大會用到 LoadImage(String name)");
		// In the version-2 double-page modes the image is decoded once at full size with only the
		// preferred config, and no sample size is worked out; the other modes take the two-pass
		// route further down.
		if (Config.loadImageVersion2 && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {

			String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name;
			Log.d("LoadImage", "filePath=" + filePath);

			Bitmap bmp = null;
			try {
				
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Config.BitmapPreferredConfig;
				
				if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {

					InputStream inputStream = null;
					try {
						inputStream = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + name);
						bmp = BitmapFactory.decodeStream(inputStream, null, opt);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					if(Config.cipherEnable && GlobalSetting.isCipherEnable){//解密图片

						CipherInputStream cis =null;
						
						try {
	
							cis = new CipherInputStream(new FileInputStream(filePath),CipherInit.getDeCipher());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
		                bmp = BitmapFactory.decodeStream(cis);
	
		            }else{
		            	
		            	if (Config.isTellaraCipher)
							bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt); 
		            	else
		            		bmp = BitmapFactory.decodeFile(filePath, opt);
		            }

				}
			} catch (OutOfMemoryError e) {
				Log.e("LoadImage", "ReleaseCachedImage");
				Main.controller.imageCache.releaseMemory();
				// readBitmap with 0, 0 targets the Main motherBoard size and returns the decoded
				// bitmap without BitmapTooLargeScale.
				return readBitmap(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name, 0, 0);
			}

			// Caps sides above 2048, so a 3000x2000 page comes back as 1500x1000.
			return BitmapTooLargeScale(bmp);

		}

		// Two-pass route: read bounds, choose inSampleSize from how many screens of pixels the
		// image holds, then decode for real.
		String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name;

		Log.d("LoadImage", "Image filePath=" + filePath);

		Bitmap b = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {

			InputStream inputStream;
			try {
				inputStream = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + name);
				b = BitmapFactory.decodeStream(inputStream, null, opt);
			} catch (IOException e) {
				b = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + name , opt);
				e.printStackTrace();
			}

		} else {
			if(Config.cipherEnable && GlobalSetting.isCipherEnable){//解密图片

				CipherInputStream cis =null;
				try {
					cis = new CipherInputStream(new BufferedInputStream(new FileInputStream(filePath)),CipherInit.getDeCipher());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
                b = BitmapFactory.decodeStream(cis, null, opt);

	        }else{

				if (Config.isTellaraCipher)
					b = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt);
				else
					b = BitmapFactory.decodeFile(filePath, opt);
			}
		}

        Log.d(DEV, "opt.outWidth = " + opt.outWidth + " opt.outHeight = " + opt.outHeight);

        // Compares image pixels with screen pixels. For example, a 3000x4000 image on a 1080x1920
        // screen gives 12,000,000 / 2,073,600 ≈ 5.8, which is above 4 but not above 6, so
        // inSampleSize is 2.
        if ((double)(opt.outWidth * opt.outHeight) / (double)(Config.ScreenWidth * Config.ScreenHeight) > 6) {
            opt.inSampleSize = 3;

            Log.d("LoadImage", "Image " + filePath + " size scaled to 1/9");
        } else if ((double)(opt.outWidth * opt.outHeight) / (double)(Config.ScreenWidth * Config.ScreenHeight) > 4) {
            opt.inSampleSize = 2;

            Log.d("LoadImage", "Image " + filePath + " size scaled to 1/4");
        } else
            Log.d("LoadImage", "Image " + filePath + " size no scale");

		// inJustDecodeBounds must be cleared before the second decode, or it would again return no
		// pixels.
		opt.inPreferredConfig = Config.BitmapPreferredConfig;
		opt.inJustDecodeBounds = false;

        try {

        	if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {

        		InputStream inputStream = null;
        		try {
        			inputStream = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + name);
        			b = BitmapFactory.decodeStream(inputStream, null, opt);
        		} catch (IOException e) {
            		b = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + name, opt);
            		e.printStackTrace();
            	}
        	} else if (Config.cipherEnable && GlobalSetting.isCipherEnable) {

				Log.d("LoadImage", "decode by cipher");
				b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath), CipherInit.getDeCipher()), null, opt);

			} else {

				if (Config.isTellaraCipher){
					b = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt);
				}
				else {
					Log.d("LoadImage", "decode file=" + filePath);
					b = BitmapFactory.decodeFile(filePath, opt);
				}
			}
        } catch (OutOfMemoryError err) {
			Main.controller.imageCache.releaseMemory();
		} catch (Exception e) {
			Log.e("LoadImage", "ReleaseCachedImage" + e.toString());
		}

		return BitmapTooLargeScale(b);
	}

	/**
	 * Fits the image to the given height, deriving the width from the aspect ratio, and samples
	 * down first when the source is much larger than that target.
	 */
	public Bitmap LoadImageScaleByHeight(String name, int height) {

        String TAG_DEV = "LoadImage";
        Log.d(TAG_DEV, "LoadImageScaleByHeight");

		String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name;
        Log.d(TAG_DEV, "filePath = " + filePath);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {

			InputStream inputStream;
			try {
				inputStream = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + name);
				BitmapFactory.decodeStream(inputStream, null, opt);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			if(Config.cipherEnable && GlobalSetting.isCipherEnable){//解密图片

				CipherInputStream cis =null;
				try {
					cis = new CipherInputStream(new FileInputStream(filePath),CipherInit.getDeCipher());
				} catch (FileNotFoundException e) {
                    Log.e("ImageLoader", "FileNotFoundException " + e.toString());
				}
	            BitmapFactory.decodeStream(cis, null, opt);

	        }else{

	        	   if (Config.isTellaraCipher)
						BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt);   
	        	   else
	        	    	BitmapFactory.decodeFile(filePath, opt);   
			}
		}

		// If the bounds pass failed, these sizes carry no real dimensions and the width below has
		// no meaning.
		int iw = opt.outWidth;
		int ih = opt.outHeight;
		// Example: a 2000x3000 image with height 1000 gives width (int)(1000 * 0.667) = 666.
		int width = (int) (height * ((double) iw / ih));
		// Continuing the example, 6,000,000 / 666,000 ≈ 9.01 is above 9, so inSampleSize 3 is
		// requested; a ratio of 5 would request 2, and 4 or less decodes at full size.
		if ((double) (iw * ih) / (double) (width * height) > 9) {
			opt.inSampleSize = 3;
            Log.d(TAG_DEV, "Image " + filePath + " size scaled to 1/9");
		} else if ((double) (iw * ih) / (double) (width * height) > 4) {
			opt.inSampleSize = 2;
            Log.d(TAG_DEV, "Image " + filePath + " size scaled to 1/4");
		}



		opt.inPreferredConfig = Config.BitmapPreferredConfig;

		// Cleared so the next decode allocates pixels.
		opt.inJustDecodeBounds = false;

        Bitmap newB = null;
        try {
        	Bitmap bmp = null;
			if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {

				InputStream inputStream = null;
				try {
					inputStream= Config.assetManager.open(Config.singleBookRootPath + "Resource/" + name);
					bmp = BitmapFactory.decodeStream(inputStream, null, opt);
				} catch (IOException e) {
					e.printStackTrace();
				}
				

			}else{
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){//解密图片

					CipherInputStream cis =null;
					try {
						cis = new CipherInputStream(new FileInputStream(filePath),CipherInit.getDeCipher());
					} catch (FileNotFoundException e) {
						Log.e("ImageLoader", "FileNotFoundException " + e.toString());
					}
		            bmp = BitmapFactory.decodeStream(cis);
	
		        }else{

		        	   if (Config.isTellaraCipher)
		        		   bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt);
		        	   else
		        	    	bmp = BitmapFactory.decodeFile(filePath, opt);
		        }
				
			}

			if(bmp==null)
				Log.d("LoadImage","aaaa b==null");
			else
				Log.d("LoadImage","aaaa b!=null");
			
			// The decoded bitmap is stretched to the width and height worked out above, keeping
			// the source aspect only as far as the integer width allows.
			newB = BitmapOperation.createScaledBitmap(bmp, width, height, true);

			if (newB != null) {
				Log.d("LoadImage","b!=null");
				return BitmapTooLargeScale(newB);
			} else {
				Log.d("LoadImage","b==null");
				return newB;
			}
        } catch (OutOfMemoryError err) {
        	Log.e("onLowMemory", "ReleaseCachedImage"); 
        	Main.controller.imageCache.releaseMemory();
        } catch (NullPointerException e) {
        	Log.e(DEV, "NullPointerException e=" +e.toString());
        }
		// Reached only after an OutOfMemoryError or NullPointerException, so this is normally
		// null.
		return newB;
	}

	/**
	 * Fits the image to the given width, deriving the height from the decoded aspect ratio;
	 * sampling is limited to inSampleSize 2.
	 */
	public Bitmap LoadImageScaleByWidth(String name, int width) {
		Log.d("LoadImage", "LoadImageScaleByWidth");

		Bitmap b = null;

		String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
			InputStream inputStream;
			try {
				inputStream = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + name);
				BitmapFactory.decodeStream(inputStream, null, opt);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			if(Config.cipherEnable && GlobalSetting.isCipherEnable){//解密图片
			
	            try {
					BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath),CipherInit.getDeCipher()), null, opt);
				} catch (FileNotFoundException e) {
					Log.e("ImageLoader", "FileNotFoundException " + e.toString());
				}

	        }else{

	        		if (Config.isTellaraCipher)
						BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt); 
	        		else
	        			BitmapFactory.decodeFile(filePath, opt);
	        }
	    }

		int iw = opt.outWidth;
		int ih = opt.outHeight;

		// Example: iw 3000, ih 2000, width 1000. iw exceeds 2000, and the target height is
		// (int)(2000 / 3000 * 1000) = 666, so ih 2000 exceeds 1332 and inSampleSize becomes 2.
		if (iw > 2 * width) {
			if (ih > 2 * ((int) ((double) ih / iw * width))) {
				opt.inSampleSize = 2;
				Log.d("LoadImage", "Image " + filePath + " size scaled to 1/4");
			}
		}

		opt.inPreferredConfig = Config.BitmapPreferredConfig;

		opt.inJustDecodeBounds = false;

		try {
			Bitmap bmp = null;
			if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
				InputStream inputStream = null;
				try {
					inputStream = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + name);
					bmp = BitmapFactory.decodeStream(inputStream, null, opt);
				} catch (IOException e) {
					e.printStackTrace();
				} 

			} else {
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){
				 try {
					 bmp = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath),CipherInit.getDeCipher()));
				 } catch (FileNotFoundException e) {
					 Log.e("ImageLoader", "FileNotFoundException " + e.toString());
				 }
		        }else{
				
		        	if (Config.isTellaraCipher)
		        		bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt);
		        	else
		        		bmp = BitmapFactory.decodeFile(filePath, opt);
		        }
			}
			//相片不等比例問題，需要依原比例來做縮放
			int picW = opt.outWidth;
			int picH = opt.outHeight;
			double picWDouble = picW; 
			double picHDouble = picH;
			@SuppressWarnings("UnnecessaryLocalVariable")
			double initW = width;
			// Example: picW 1500 and picH 1000 with width 1000 give height (int)(1000 / 1500 *
			// 1000) = 666.
			int height = (int) (picHDouble/picWDouble*initW);

			double scale = initW / picWDouble;
			Log.d("ImageLoader1", "picW=" + picW + "  picH=" + picH + "   width=" + width +  "   height=" + height +"   scale="+scale);



			b = BitmapOperation.createScaledBitmap(bmp, width, height, true);
			return BitmapTooLargeScale(b);
		} catch (OutOfMemoryError err) {
			Log.e("onLowMemory", "ReleaseCachedImage");
		} catch (NullPointerException e) {
        	Log.e("ImageLoader", "NullPointerException e=" + e.toString());
        }
		return b;
	}

	/**
     *
     * 加载一张不经过笔记大小缩放的图片
     */
    public Bitmap loadImageWithoutScaled(String name) {
        // Loads the image at decoded size with no target dimensions, then applies only the 2048
        // cap in BitmapTooLargeScale.
        BitmapFactory.Options opts = new BitmapFactory.Options();


        Bitmap b = null;

        String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name;
        //设置当内存不够时图片可回收
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        try {

            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
                try {
                    b = BitmapFactory.decodeStream(Config.assetManager.open(Config.singleBookRootPath + "Resource/" + name), null, opts);
                } catch (Exception e) {

                    // If the named file is not in the resource directory, the extension is swapped
                    // for .dat, e.g. 006-001.jpg becomes 006-001.dat. A name with no dot makes
                    // substring throw, and that exception is not caught inside this catch block.
                    if (!new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name).exists())
                        name = name.substring(0, name.lastIndexOf('.')) + ".dat";

                    b = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name, opts);
                }
            } else {

                if(Config.cipherEnable && GlobalSetting.isCipherEnable){
                    try {
                        b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath),CipherInit.getDeCipher()), null, opts);
                    } catch (Exception e) {
                        Log.e(DEV, e.toString());
                    }
                    if (b == null) {
                        Log.d(DEV, "aaaaa bitmap==null");
                    }
                }

                // Reached when cipher decoding is off or produced nothing, so a plain file still
                // loads when the cipher flags are on.
                if (b == null) {
                    try {
                        if (Config.isTellaraCipher)
                            b = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opts);
                        else
                            b = BitmapFactory.decodeFile(filePath, opts);
                    } catch (Exception e) {
                        Log.e(DEV, e.toString());
                    }
                }

            }
            if (b == null) {
                Log.e(DEV, "bitmap==null");
                // Returns before BitmapTooLargeScale, which would only log the null again.
                return b;
            }

        } catch (OutOfMemoryError err) {
            Log.e(DEV, "ReleaseCachedImage " + filePath);
            Main.controller.imageCache.releaseMemory();
        }

        // After an OutOfMemoryError, b is still null and BitmapTooLargeScale returns null.
        return BitmapTooLargeScale(b);
    }
	
	/**
	 * Decodes the whole image once with RGB_565 and no sampling, then scales it to exactly width x
	 * height without regard to the source aspect ratio.
	 */
	public Bitmap LoadImage(String Path, int width, int height) {

		Log.d(DEV, "LoadImage(name " + Path + ", width " + width + ", height " + height + ")");

	
		 Bitmap bmp = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + Path;

		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inJustDecodeBounds = false;
		
		try {
			Bitmap b = null;
			if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {

				try {
					b = BitmapFactory.decodeStream(Config.assetManager.open(Config.singleBookRootPath + "Resource/" + Path), null, opt);
				} catch (Exception e) {

					if (!new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + Path).exists())
						Path = Path.substring(0, Path.lastIndexOf('.')) + ".dat";

					b = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + Path, opt);
				}

			} else {
				Log.d(DEV, "abc filePath=" + filePath);
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){//解密图片
					try {
					b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath), CipherInit.getDeCipher()),null,opt);
					} catch (Exception e) {
						Log.e(DEV, e.toString());
					}
					if (b == null) {
						Log.d(DEV, "aaaaa bitmap==null");
					}
				}

				if (b == null) {
					try {
						if (Config.isTellaraCipher)
							b = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null,opt);
						else
							b = BitmapFactory.decodeFile(filePath, opt);
					} catch (Exception e) {
						Log.e(DEV, e.toString());
					}
				}
			}

			if (b == null) {
				Log.e(DEV, "bitmap==null");
				return b;
			}
			// On OutOfMemoryError here, bmp stays null and the final call returns null.
			bmp = BitmapOperation.createScaledBitmap(b, width, height, true);
		} catch (OutOfMemoryError err) {
			Log.e(DEV, "ReleaseCachedImage " + filePath);
			Main.controller.imageCache.releaseMemory();
		}
		return BitmapTooLargeScale(bmp);
	}

	/**
	 * Rounds the initial sample size up to a power of two when it is 8 or less, and otherwise up
	 * to the next multiple of 8. For example, 3 gives 4, 5 gives 8, 9 gives 16, and 13 gives (13 +
	 * 7) / 8 * 8 = 16.
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * A value of -1 for either limit means that limit is not applied. lowerBound is the smallest
	 * step that keeps the pixel count within maxNumOfPixels, and upperBound is the largest step
	 * that keeps the shorter side at least minSideLength.
	 */
	public int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// Example: a 4000x3000 image with maxNumOfPixels 1,000,000 gives ceil(sqrt(12)) =
		// ceil(3.46) = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// With minSideLength 500 the same image gives min(8, 6) = 6, so the result is 6. When
		// maxNumOfPixels is -1, upperBound is Config.ScreenWidth.
		int upperBound = (maxNumOfPixels == -1) ? Config.ScreenWidth : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Fallback decoder given a full file path, used after an OutOfMemoryError in LoadImage. A zero
	 * width or height means fit the Main motherBoard size. It samples by pixel ratio and then
	 * scales to the target only when a sample size was chosen.
	 */
	private Bitmap readBitmap(String img_file, int rWidth, int rHeight) {
		Log.d("ImageLoader", "readBitmap");

		Bitmap bmp = null;
		int width, height;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		InputStream inputStream;

		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
			try {
				inputStream = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + img_file);
				// The asset branch appends img_file to the Resource prefix, so it expects a
				// resource-relative name, while the other branches open img_file as a path.
				BitmapFactory.decodeStream(inputStream, null, opt);
			} catch (IOException e) {
				Log.e(DEV, "readBitmap(String img_file, int width, int height) error e=" + e.toString());
			}
		}else{
			if(Config.cipherEnable && GlobalSetting.isCipherEnable){//解密图片

				try {
					BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(img_file),CipherInit.getDeCipher()));
				} catch (FileNotFoundException e) {
					Log.e(DEV, "FileNotFoundException " + e.toString());
				}
			}else{
				if (Config.isTellaraCipher)
					BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(img_file), null, opt);
				else
					BitmapFactory.decodeFile(img_file, opt);
			}
		}

		Log.d(TAG, "opt.outHeight=" + opt.outHeight + "  opt.outWidth=" + opt.outWidth);
		Log.d(TAG, "motherBoardHeight=" + Main.motherBoardHeight + "  motherBoardWidth=" + Main.motherBoardWidth);

		if (rWidth == 0 || rHeight == 0) {
			// Height and width are swapped on purpose here: the motherBoard height becomes the
			// target width, and the motherBoard width becomes the target height.
			width = Main.motherBoardHeight;
			height = Main.motherBoardWidth;
		} else {
			width = rWidth;
			height = rHeight;
		}

		Log.d(TAG, "width=" + width + "  height=" + height);

		opt.inPreferredConfig = Config.BitmapPreferredConfig;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		int initialBitmapPixels = opt.outHeight * opt.outWidth;
		int maxBitmapPixels = width * height;

		double ratio = (double) initialBitmapPixels / (double) maxBitmapPixels;
		Log.d(TAG, "(initialBitmapPixels/MaxBitmapPixels) = " + ratio);

		// Example: a 2000x3000 image, 6,000,000 pixels, against a 1000x1500 target, 1,500,000
		// pixels, gives a ratio of 4.0, so inSampleSize is 2. A ratio between 1 and 4 sets
		// nothing.
		if (initialBitmapPixels < maxBitmapPixels) {
			// Explicitly set so the later check treats a small image as needing the final scale to
			// the target.
			opt.inSampleSize = 1;
		} else if (ratio >= 4.0d) {
			opt.inSampleSize = 2;
		} else if (ratio >= 9.0d) {
			opt.inSampleSize = 3;
		}

		opt.inJustDecodeBounds = false;

		Log.d(TAG, "opt.inSampleSize=" + opt.inSampleSize);

		try {
			if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {

				bmp = BitmapFactory.decodeStream(Config.assetManager.open(Config.singleBookRootPath + "Resource/" + img_file), null, opt);
			} else {
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){//解密图片
				
		            try {
						bmp = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(img_file),CipherInit.getDeCipher()));
					} catch (FileNotFoundException e) {
						Log.e(DEV, "FileNotFoundException " + e.toString());
					}
		        }else{
					if (Config.isTellaraCipher)
						bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(img_file), null, opt);
					else
						bmp = BitmapFactory.decodeFile(img_file, opt);
		        }
		    
			}
		} catch (OutOfMemoryError err) {
			Log.e("onLowMemory", "ReleaseCachedImage");
			Main.controller.imageCache.releaseMemory();
			bmp = null;
			// Returns null right after freeing the cache, without trying again.
			return bmp;
		} catch (IOException e) {
			Log.e(TAG, "assetManager e=" + e.toString());
			e.printStackTrace();
		}

		if (bmp == null) {
			return bmp;
		} else {
			// When no branch above set inSampleSize, it is left at the Options default of 0, so
			// the decoded bitmap is returned without the final scale.
			if (opt.inSampleSize >= 1)
			{
				try {
					// Stretches to the target width and height exactly. A second OutOfMemoryError
					// here also frees the cache and returns null.
					return BitmapOperation.createScaledBitmap(bmp,  width, height , true);
				} catch (OutOfMemoryError err) {
					Log.d("onLowMemory", "ReleaseCachedImage");
					Main.controller.imageCache.releaseMemory(); // 存貨滿了 , 清一下..
					return null;
				}
			} else if (bmp != null) {
				Log.d(TAG, "decodeFile success");
				return bmp;
			} else {
				Log.d(TAG, "bmp == null");
				return null;
			}
		}
	}
	/**
	 * 當圖片已大於(2048, 2048) 即加以Scale，以節省記憶體空間
	 */
	private Bitmap BitmapTooLargeScale(Bitmap srcBitmap) {
		// Caps large bitmaps: if either side exceeds 2048, the longer side becomes 1500 and the
		// other keeps the aspect ratio. Example: 3000x2000 becomes 1500 x (int)(2000 / 3000 *
		// 1500) = 1500x1000.
		Bitmap returnBitmap;
		if(srcBitmap == null) {
			Log.e(DEV, "BitmapTooLargeScale srcBitmap is null");
			return null;
		}
		
		if (srcBitmap.getWidth() > 2048 || srcBitmap.getHeight() > 2048) {
			int maxSize = 0;
			// Ties go to the else branch, so 2100x2100 becomes 1500x1500, and a portrait 2000x2500
			// becomes 1200x1500.
			if (srcBitmap.getWidth() > srcBitmap.getHeight()) {
				maxSize = 1500;
				int scaleHeight = (int) ((double)srcBitmap.getHeight() / (double)srcBitmap.getWidth() * (double)maxSize);
				returnBitmap = BitmapOperation.createScaledBitmap(srcBitmap, maxSize, scaleHeight , true);
			}
			else {
				maxSize = 1500;
				int scaleWidth = (int) ((double)srcBitmap.getWidth() / (double)srcBitmap.getHeight() * (double)maxSize);
				returnBitmap = BitmapOperation.createScaledBitmap(srcBitmap, scaleWidth, maxSize , true);
			}
		}
		else {
			// Bitmaps within bounds are returned as the same object, so callers may get the
			// decoded bitmap itself.
			returnBitmap = srcBitmap;
		}
		return returnBitmap;
	}
	
    /**
     * Re-encodes src as PNG in memory, decodes it back with a power-of-two inSampleSize to cut the
     * pixel work, then scales the result with a Matrix to dstWidth x dstHeight.
     */
    public static Bitmap createScaledBitmap(Bitmap src, float dstWidth, float dstHeight) {

        // create an stream from the given image.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the round trip keeps src's
        // pixels.
        src.compress(Bitmap.CompressFormat.PNG, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());

        // avoid the oom exception
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inJustDecodeBounds = true;
        int width = src.getWidth();
        int height = src.getHeight();

        // Clamps only the width, so the loop never samples below the source width; dstHeight is
        // not clamped.
        if (dstWidth > width) dstWidth = width;

        int scale = 1;
        // Halves until one more halving would drop to dstWidth or below. Example: 4000x3000 with
        // dstWidth 900 stops at 1000x750, with scale 4.
        while (width / 2 > dstWidth) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        options2.inJustDecodeBounds = false;
        options2.inDither = false;
        options2.inScaled = false;
        options2.inSampleSize = scale; // If set to a value > 1, requests the decoder to subsample the original image, returning a smaller image to save memory.
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // create a new 'matrix' to resize the image after decoding input stream 's' to the xScale , yScale factor
        Bitmap sampledSrcBitmap;
        sampledSrcBitmap = BitmapFactory.decodeStream(is, null, options2);
        Matrix m = new Matrix();
        // Continuing the example, xScale = 900 / 1000 = 0.9, and with dstHeight 600, yScale = 600
        // / 750 = 0.8, giving 900x600.
        float xScale = dstWidth / width;
        float yScale = dstHeight / height;
        m.postScale(xScale, yScale);
        if (sampledSrcBitmap == null) {
            Log.d(ImageLoader.class.getSimpleName(), "sampledSrcBitmap is null.");
        }
        // Applies the remaining scale with bilinear filtering, since the last argument is true;
        // the sampled bitmap is kept only as a source for this copy.
        Bitmap resizedBitmap = Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), m, true);
        try {
            // Both streams are in-memory byte streams, so closing them is a formality and any
            // IOException is only logged.
            is.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(ImageLoader.class.getSimpleName(), e.getMessage());
        }
        return resizedBitmap;

    }
}
