/*
 * Builds, serializes and parses framed binary messages made of an 8-byte header (total length,
 * then type) followed by a payload. The payload is either raw bytes or a nested SyncMessage that
 * carries its own 8-byte length and type header before its data. The writing constructors compute
 * both lengths from the payload, and toByte emits the frame in that layout with each int as four
 * big-endian bytes. The byte[] constructor reads a received frame, maps its type through
 * MessageDataType and stores the body in the one field chosen by that type; getInfo then prints
 * that field for logging. Parsing a note sync message can also set the shared
 * GlobalSetting.isDualSyncEnabled flag.
 */
package jalsanor.hamastars.ebook.socket;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.MessageDataType;

/**
 * One instance serves every message type, so most fields stay at their defaults and only the ones
 * matching instructionType (on write) or messageDataType (on read) carry data.
 */
public class InnerMessagePackage {

	/**
	 * Tag passed to every Log.e call in this class and in SyncMessage.
	 */
	final String DEV = "InnerMessagePackage";
	
	/**
	 * 實作的方式: 如果是簡單的型別 以 dataContain為主
	 * 如果是結構型別 則 以 syncMessagePackage為主
	 * 沒用到得部份，不認定他值是啥 只判斷有用到的部份，即可
	 */
	public int instructionLength;
	/**
	 * Numeric type written as the second header int; instructionLength above counts the whole
	 * frame including its own 8 header bytes, and toByte writes it as stored rather than
	 * recomputing it, so changing a payload after construction requires updating the length too.
	 */
	public int instructionType;
	public String dataContain = ""; //為了方便操作，我們以String為主
	/**
	 * Because dataContain defaults to "", toByte falls through to this array unless a non-empty
	 * string was set.
	 */
	public byte[] dataContainByte; //dataContain 為空時改送這份 byte 資料

	/**
	 * Set true only by the two three-argument constructors; toByte uses it to choose between the
	 * nested SyncMessage layout and the flat dataContain layout.
	 */
	public boolean isComplexFormat = false;

	/**
	 * Allocated by the default and complex constructors, and by the parser only for screen sync,
	 * media stream and connection messages; for every other parsed type it stays null, so
	 * getInfo's matching branches are the only readers that rely on it there.
	 */
	public SyncMessage syncMessagePackage = null;

	public String bookName = null;
	
	public String SetUID = null;
	
	/**
	 * -1 marks "not parsed"; only an error code frame replaces it, with the first four payload
	 * bytes.
	 */
	public int errorCode = -1;
	
	/**
	 * Same -1 convention, filled only from an instruction serial number frame.
	 */
	public int serialNum = -1; //做為識別碼用

	/**
	 * Filled only when a browser sync frame is parsed; it uses the same nested length/type layout
	 * as syncMessagePackage.
	 */
	public SyncMessage BrowserSyncMessage = null;
	/**
	 * These two default to "" rather than null, unlike the other string fields below, which stay
	 * null until their type is parsed.
	 */
	public String BrowserURLString = "";
	public String BrowserScrollString = "";
	
	public String UID;
	public String BookPageIndex;
	public String AnimationsString;
	public String ScalAndScrollMotherBoardString;
	public String PageNoteString;
	public String BookNoteString;
	public String BookVersionString;
	public byte[] ScreenshotImageByte;
	public String NoteSyncMessage;
	public String NoteSyncSerialNumber;
	public String NoteSyncDrawingBoard;
	public String NoteSyncDrawingData;
	public String NoteSyncDrawingDataIdentifier;
	public String NoteSyncDrawingBoardOpacity;
	public byte[] videoByte;
	public byte[] audioByte;
	public byte[] desktopImageByte;
	public String FreeSwitchAccount;
	public byte[] BookSyncMessage;
	public byte[] ApplicationSyncMessage;
	
	/**
	 * Three consecutive ints read from a UDP split info payload at offsets 0, 4 and 8, giving the
	 * split's serial number, the total number of pieces and this piece's index.
	 */
	public class SplitInfo{
		public int serialNum = 0;			//唯一碼
		public int totalSplitNum = 0;		//總分割數
		public int splitNum = 0;			//第幾次
	}
	/**
	 * Null unless the frame parsed was of the UDP split info type; getInfo's split branch
	 * dereferences it.
	 */
	public SplitInfo splitInfo;
	
	//內部處理用的
	public GlobalSetting.MessageDataType messageDataType;
	/**
	 * Gives callers an empty SyncMessage to fill in; isComplexFormat stays false, so toByte will
	 * still use the flat layout unless the caller sets it.
	 */
	public InnerMessagePackage()
	{
		syncMessagePackage = new SyncMessage();
	}

	/**
	 * !!!注意這邊是寫入參數
	 */
	public InnerMessagePackage(int instructionType, int contentType, String Msg)
	{
		syncMessagePackage = new SyncMessage();
		// Null and "" are treated alike: only the 8 bytes of contentLength and contentType are
		// counted.
		if (Msg != null && !Msg.equals(""))
		{
			// contentLength includes its own 8-byte header, and the payload is measured with
			// getBytes(), the same default-charset encoding toByte uses; for example "abc" gives 8
			// + 3 = 11.
			syncMessagePackage.contentLength = 8 + Msg.getBytes().length; 
		}
		else
		{
			syncMessagePackage.contentLength = 8;
		}
		
		// The outer header adds another 8, so "abc" yields instructionLength 19, which matches the
		// 4+4+4+4+3 = 19 bytes toByte produces; an empty message yields 16.
		this.instructionLength = 8 + syncMessagePackage.contentLength;
		this.instructionType = instructionType;
		syncMessagePackage.contentType = contentType;
		syncMessagePackage.optionMsg = Msg;
		this.isComplexFormat = true;
	}

	/**
	 * !!!注意這邊是寫入參數
	 */
	public InnerMessagePackage(int instructionType, int contentType, byte[] Msg)
	{
		syncMessagePackage = new SyncMessage();
		// A null array is allowed and counts as an empty payload, giving contentLength 8 and
		// instructionLength 16.
		if (Msg != null)
		{
			syncMessagePackage.contentLength = 8 + Msg.length;
		}
		else
		{
			syncMessagePackage.contentLength = 8;
		}
		
		this.instructionLength = 8 + syncMessagePackage.contentLength;
		this.instructionType = instructionType;
		syncMessagePackage.contentType = contentType;
		// optionMsg keeps its "" default here, which is what makes toByte skip the string branch
		// and emit byteMsg.
		syncMessagePackage.byteMsg = Msg;
		this.isComplexFormat = true;
	}

	/**
	 * !!!注意這邊是寫入參數
	 */
	public InnerMessagePackage(int instructionType, String dataContain)
	{
		this.instructionType = instructionType;
		this.dataContain = dataContain;
		// The string must not be null, since getBytes() on null throws a NullPointerException; an
		// empty string gives a header-only frame of length 8.
		this.instructionLength = 8 + dataContain.getBytes().length; 
	}

	/**
	 * !!!注意這邊是寫入參數
	 */
	public InnerMessagePackage(int instructionType, byte[] dataContainByte)
	{
		this.instructionType = instructionType;
		this.dataContainByte = dataContainByte;
		// A null array produces an 8-byte header-only frame, and toByte then appends nothing after
		// the header.
		if (dataContainByte != null)
		{
			this.instructionLength = 8 + dataContainByte.length;
		}
		else
		{
			this.instructionLength = 8;
		}
	}

	/**
	 * !!!注意這邊是讀取參數
	 */
	public InnerMessagePackage(byte[] buffer)
	{
		//先將前八個抓下來
		this.instructionLength = DataTypeOperation.byteArrayToInt(buffer, 0);

		// The length read on the line above is kept as received, even when the buffer holds fewer
		// bytes than it claims.
		this.instructionType = DataTypeOperation.byteArrayToInt(buffer, 4);

		// messageDataType is assigned only here, so packages built by the writing constructors
		// keep it null and getInfo prints only their header.
		this.messageDataType = MessageDataType.fromInteger(instructionType);

		//抓出項目專屬的部份
		int bodyLength = boundedLength(this.instructionLength - 8, buffer.length - 8);
		
		// The body length is clamped by boundedLength: a header claiming 20 bytes in a 16-byte
		// buffer gives min(12, 8) = 8, and a header claiming 4 gives -4, clamped to 0.
		byte[] byteMsg = DataTypeOperation.subByte(buffer, 8, bodyLength);
		// Each branch below fills exactly one field (or none, for hole punching); text payloads
		// are decoded as UTF-8, and the binary ones keep the sliced array itself.
		if (messageDataType == MessageDataType.messageDataTypeScreenSyncMessage)
		{
			syncMessagePackage = new SyncMessage(byteMsg);
		}
		else if(messageDataType == MessageDataType.messageDataTypeBookName)
		{
			try
			{
				bookName = new String(byteMsg, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(DEV, e.toString());
			}
		}		
		else if(messageDataType == MessageDataType.messageDataTypeSetUID)
		{
			try
			{
				SetUID = new String(byteMsg, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeErrorCode)
		{
			// The error code is the first four bytes of the payload.
			this.errorCode = DataTypeOperation.byteArrayToInt(byteMsg, 0);
		}
		else if (messageDataType == MessageDataType.messageDataTypeInstructionSerialNumber)
		{
			// The serial number is read the same way, from payload offset 0.
			this.serialNum = DataTypeOperation.byteArrayToInt(byteMsg, 0);
		}
		else if(messageDataType == MessageDataType.messageDataTypeBookSyncMessage)
		{
			// Book and application sync payloads are stored as raw bytes without decoding.
			this.BookSyncMessage = byteMsg;
		}
		else if(messageDataType == MessageDataType.messageDataTypeApplicationSyncMessage)
		{
			this.ApplicationSyncMessage = byteMsg;
		}
		else if(messageDataType == MessageDataType.messageDataTypeUID)
		{
			try
			{
				this.UID = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeBookPageIndex)
		{
			try
			{
				this.BookPageIndex = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if (messageDataType == MessageDataType.messageDataTypeBrowserSyncMessage)
		{
			BrowserSyncMessage = new SyncMessage(byteMsg);
		}
		else if(messageDataType == MessageDataType.messageDataTypePlayedAnimations)
		{
			try
			{
				this.AnimationsString = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeScalAndScrollMotherBoard)
		{
			try
			{
				this.ScalAndScrollMotherBoardString = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypePageNote)
		{
			try
			{
				this.PageNoteString = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeBookNote)
		{
			try
			{
				this.BookNoteString = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeBrowserURL)
		{
			try
			{
				this.BrowserURLString = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeBrowserScroll)
		{
			try
			{
				this.BrowserScrollString = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeBookVersion)
		{
			try
			{
				this.BookVersionString = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeScreenshotImage)
		{
			try
			{
				this.ScreenshotImageByte = byteMsg;
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncMessage)
		{
			try
			{
				// The whole body, including any binary ints it starts with, is stored as a UTF-8
				// string before the int at payload offset 4 is examined.
				this.NoteSyncMessage = new String(byteMsg, "UTF-8");
				
				// Any exception from reading or mapping that int is caught below and logged, and
				// NoteSyncMessage stays set because it was assigned first.
				GlobalSetting.ScreenSyncMessage screenSyncMessage = GlobalSetting.ScreenSyncMessage.fromInteger(DataTypeOperation.byteArrayToInt(byteMsg,4));
				if(screenSyncMessage.equals(GlobalSetting.ScreenSyncMessage.noteSyncMessageStartSyncNote))
				{
					// This global flag is only ever switched on during parsing here, never off.
					GlobalSetting.isDualSyncEnabled = true;
				}				
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncSerialNumber)
		{
			try
			{
				this.NoteSyncSerialNumber = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncDrawingBoard)
		{
			try
			{
				this.NoteSyncDrawingBoard = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncDrawingData)
		{
			try
			{
				this.NoteSyncDrawingData = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncDrawingDataIdentifier)
		{
			try
			{
				this.NoteSyncDrawingDataIdentifier = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncDrawingBoardOpacity)
		{
			try
			{
				this.NoteSyncDrawingBoardOpacity = new String(byteMsg, "UTF-8");
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
		
		else if (messageDataType == MessageDataType.messageDataTypeMediaStreamMessage)
		{
			// Media stream frames use the same nested length/type layout as screen sync frames.
			syncMessagePackage = new SyncMessage(byteMsg);
		}
		else  if(messageDataType == MessageDataType.messageDataTypeHolePunching)
		{
			//打洞封包不需解析內容
		}
		
		else if(messageDataType == MessageDataType.messageDataTypeVideo)
		{
			videoByte = byteMsg;
		}
		else if(messageDataType == MessageDataType.messageDataTypeAudio)
		{
			audioByte = byteMsg;
		}
		else if(messageDataType == MessageDataType.messageDataTypeDestopCaptureImage)
		{
			desktopImageByte = byteMsg;
		}
		else if(messageDataType == MessageDataType.messageDataTypeFreeSwitchAccount)
		{
			try {
				FreeSwitchAccount = new String(byteMsg, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		else if (messageDataType == MessageDataType.messageDataTypeConnectionMessage)
		{
			// Connection frames are parsed into syncMessagePackage the same way.
			syncMessagePackage = new SyncMessage(byteMsg);
		}
		else if (messageDataType == MessageDataType.messageDataTypeUdpSplitInfo)
		{
			splitInfo = new SplitInfo();
			int offset = 0;
			// Offset advances by 4 after each int, reading 12 bytes in total from the payload.
			splitInfo.serialNum = DataTypeOperation.byteArrayToInt(byteMsg, offset);
			offset+=4;
			splitInfo.totalSplitNum = DataTypeOperation.byteArrayToInt(byteMsg, offset);
			offset+=4;
			splitInfo.splitNum = DataTypeOperation.byteArrayToInt(byteMsg, offset);
		}
	}

	//把自己組回去
	public byte[] toByte()
	{
		// Reassembles the frame from the stored fields; a package built by the parsing constructor
		// has isComplexFormat false and neither dataContain nor dataContainByte set, so it
		// serializes as just its 8-byte header.
		byte[] instructionLengthByte;
		byte[] instructionTypeByte ;
		byte[] contentLengthByte;
		byte[] contentTypeByte;
		byte[] byteMsg;

		// The complex layout is header, then the SyncMessage's contentLength and contentType, then
		// the payload, which gives 16 bytes before the data.
		if (isComplexFormat)
		{
			instructionLengthByte = IntToByte(instructionLength);
			instructionTypeByte = IntToByte(instructionType);
			contentLengthByte = IntToByte(syncMessagePackage.contentLength);
			contentTypeByte = IntToByte(syncMessagePackage.contentType);

			// 1024 is only the starting capacity; ByteArrayBuffer grows as append needs more room.
			ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1024);
			byteArrayBuffer.append(instructionLengthByte, 0, instructionLengthByte.length);
			byteArrayBuffer.append(instructionTypeByte, 0, instructionTypeByte.length);
			byteArrayBuffer.append(contentLengthByte, 0, contentLengthByte.length);
			byteArrayBuffer.append(contentTypeByte, 0, contentTypeByte.length);

			// A non-empty optionMsg takes priority over byteMsg; when both are empty or null, the
			// frame ends after the 16 header bytes.
			if (syncMessagePackage.optionMsg != null && !syncMessagePackage.optionMsg.equals(""))
			{
				byteMsg = syncMessagePackage.optionMsg.getBytes();
				byteArrayBuffer.append(byteMsg, 0, byteMsg.length);
			}
			else if(syncMessagePackage.byteMsg != null)
			{
				byteArrayBuffer.append(syncMessagePackage.byteMsg, 0, syncMessagePackage.byteMsg.length);
			}
			return byteArrayBuffer.toByteArray();
		}
		else
		{
			// The flat layout is just the 8-byte header followed by either dataContain or
			// dataContainByte.
			instructionLengthByte = IntToByte(instructionLength);
			instructionTypeByte = IntToByte(instructionType);

			ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1024);
			byteArrayBuffer.append(instructionLengthByte, 0, instructionLengthByte.length);
			byteArrayBuffer.append(instructionTypeByte, 0, instructionTypeByte.length);
			
			// As in the complex branch, a non-empty string wins over the byte array, and
			// getBytes() here must match the encoding the constructor used to count the length.
			if(dataContain != null && !dataContain.equals(""))
			{
				byteMsg = dataContain.getBytes();
				byteArrayBuffer.append(byteMsg, 0, byteMsg.length);
			}
			else if (dataContainByte != null)
			{
				byteArrayBuffer.append(dataContainByte, 0, dataContainByte.length);
			}
			
			return byteArrayBuffer.toByteArray();
		}
	}

	/**
	 * Clamps a declared length to what the buffer actually holds and never returns a negative
	 * count; for example (20, 12) gives 12 and (-3, 12) gives 0.
	 */
	private static int boundedLength(int requested, int available)
	{
		return Math.max(0, Math.min(requested, available));
	}

	/**
	 * Encodes an int as four big-endian bytes, most significant first: 19 becomes {0, 0, 0, 0x13}
	 * and 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
	 */
	public byte[] IntToByte(int intValue)
	{
		byte[] abyte = new byte[4];
		// The unsigned shift after masking keeps the sign bit from spreading, and the cast keeps
		// only the low 8 bits.
		abyte[0] = (byte) ((0xFF000000 & intValue) >>> 24);
		abyte[1] = (byte) ((0x00FF0000 & intValue) >>> 16);
		abyte[2] = (byte) ((0x0000FF00 & intValue) >>> 8);
		abyte[3] = (byte) ((0x000000FF & intValue));

		return abyte;
	}

	//複雜 SyncMessage
	public class SyncMessage
	{
		/**
		 * contentLength counts this structure's own 8-byte header plus the payload, mirroring how
		 * instructionLength counts the outer header.
		 */
		public int contentLength;
		public int contentType;
		/**
		 * The "" default lets the byte-array constructor leave the string empty, so toByte emits
		 * byteMsg instead.
		 */
		public String optionMsg = "";
		public byte[] byteMsg = null;

		public SyncMessage()
		{

		}

		public SyncMessage(byte[] buffer)
		{
			int offset = 0;
			int length = 4;

			// The first two ints of the body are the nested length and type, read at offsets 0 and
			// 4.
			contentLength = DataTypeOperation.byteArrayToInt(buffer, offset);
			offset += length;

			contentType = DataTypeOperation.byteArrayToInt(buffer, offset);
			offset += length;

			// The payload length is the declared contentLength minus the 8 header bytes, clamped
			// to what remains; a body of 11 bytes declaring 11 gives 3, and a declared 100 in the
			// same body still gives 3.
			byteMsg = DataTypeOperation.subByte(buffer, offset, boundedLength(contentLength - offset, buffer.length - offset));
			try
			{
				if (byteMsg != null)
				{
					// The same payload is also kept as a UTF-8 string, so callers can read either
					// optionMsg or byteMsg regardless of the payload's kind.
					optionMsg = new String(byteMsg, "UTF-8");
				}
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(DEV, e.toString());
			}
		}
	}

	/**
	 * Builds a one-line debug description from the length, the type and the field belonging to
	 * messageDataType; types without a branch, such as page notes or browser URL, print only the
	 * header values.
	 */
	public String getInfo()
	{
		StringBuffer szCommand = new StringBuffer();
		szCommand.append("Length:" + instructionLength);
		szCommand.append(" Type:" + instructionType);

		szCommand.append(" ");
		// The branches read fields set only by the parsing constructor for that same type, so
		// calling this on a package whose fields were not filled that way can hit null fields.
		if (messageDataType == MessageDataType.messageDataTypeScreenSyncMessage)
		{
			szCommand.append("messageDataTypeScreenSyncMessage");
			szCommand.append(" ");
			szCommand.append(" syncMessagePackage=>" + syncMessagePackage.contentType);
			szCommand.append(" ");
			szCommand.append(" String->" + syncMessagePackage.optionMsg);
			szCommand.append(" ");
			szCommand.append(" Byte->" + syncMessagePackage.byteMsg);
			szCommand.append(" ");
			// Interprets the first four bytes of the nested payload as an int, for messages whose
			// payload is a single number.
			szCommand.append(" Int->" + DataTypeOperation.byteArrayToInt(syncMessagePackage.byteMsg, 0));
		}
		else if (messageDataType == MessageDataType.messageDataTypeBookName)
		{
			szCommand.append("messageDataTypeBookName");
			szCommand.append(" ");
			szCommand.append("bookName=" + bookName);
		}
		else if (messageDataType == MessageDataType.messageDataTypeSetUID)
		{
			szCommand.append("messageDataTypeSetUID");
			szCommand.append(" ");
			szCommand.append("SetUID=" + SetUID);
		}
		else if (messageDataType == MessageDataType.messageDataTypeErrorCode)
		{
			szCommand.append("messageDataTypeErrorCode");
			szCommand.append(" ");
			szCommand.append("errorCode=" + errorCode);
		}
		else if (messageDataType == MessageDataType.messageDataTypeInstructionSerialNumber)
		{
			szCommand.append("messageDataTypeInstructionSerialNumber");
			szCommand.append(" ");
			szCommand.append("serialNum=" + serialNum);
		}
		else if(messageDataType == MessageDataType.messageDataTypeBookSyncMessage)
		{
			szCommand.append("messageDataTypeBookSyncMessage");
			szCommand.append(" ");
			// Decodes the raw sync bytes with the platform default charset for display only.
			szCommand.append("BookSyncMessage=" + new String(BookSyncMessage));
		}
		else if(messageDataType == MessageDataType.messageDataTypeApplicationSyncMessage)
		{
			szCommand.append("messageDataTypeApplicationSyncMessage");
			szCommand.append(" ");
			szCommand.append("BookSyncMessage=" + new String(ApplicationSyncMessage));
		}
		else if (messageDataType == MessageDataType.messageDataTypeMediaStreamMessage)
		{
			szCommand.append("messageDataTypeMediaStreamMessage");
			szCommand.append(" ");
			szCommand.append(" syncMessagePackage=>" + syncMessagePackage.contentType);
			szCommand.append(" ");
			szCommand.append(" String->" + syncMessagePackage.optionMsg);
			szCommand.append(" ");
			szCommand.append(" Byte->" + syncMessagePackage.byteMsg);
		}
		else if (messageDataType == MessageDataType.messageDataTypeHolePunching)
		{
		}
		else if (messageDataType == MessageDataType.messageDataTypeVideo)
		{
			szCommand.append("messageDataTypeVideo");
			szCommand.append(" ");
			// Only the length of media payloads is logged, never their contents.
			szCommand.append("videoByte Length = " + videoByte.length);
		}
		else if (messageDataType == MessageDataType.messageDataTypeAudio)
		{
			szCommand.append("messageDataTypeAudio");
			szCommand.append(" ");
			szCommand.append("audioByte Length = " + audioByte.length);
		}
		else if(messageDataType == MessageDataType.messageDataTypeUID)
		{
			szCommand.append("messageDataTypeUID");
			szCommand.append(" ");
			szCommand.append("UID=" + UID);
		}
		else if(messageDataType == MessageDataType.messageDataTypeBookPageIndex)
		{
			szCommand.append("messageDataTypeBookPageIndex");
			szCommand.append(" ");
			szCommand.append("BookPageIndex=" + BookPageIndex);
		}
		else if (messageDataType == MessageDataType.messageDataTypeBrowserSyncMessage)
		{
			szCommand.append("messageDataTypeBrowserSyncMessage");
			szCommand.append(" ");
			szCommand.append(" syncMessagePackage=>" + BrowserSyncMessage.contentType);
			szCommand.append(" ");
			szCommand.append(" String->" + BrowserSyncMessage.optionMsg);
			szCommand.append(" ");
			szCommand.append(" Byte->" + BrowserSyncMessage.byteMsg);
			szCommand.append(" ");
			// Browser sync frames are printed like screen sync frames, but from BrowserSyncMessage
			// instead of syncMessagePackage.
			szCommand.append(" Int->" + DataTypeOperation.byteArrayToInt(BrowserSyncMessage.byteMsg, 0));
		}
		else if(messageDataType == MessageDataType.messageDataTypePlayedAnimations)
		{
			szCommand.append("messageDataTypePlayedAnimations");
			szCommand.append(" ");
			szCommand.append("AnimationsString=" + AnimationsString);
		}
		else if(messageDataType == MessageDataType.messageDataTypeBookVersion)
		{
			szCommand.append("messageDataTypeBookVersion");
			szCommand.append(" ");
			szCommand.append("BookVersionString=" + BookVersionString);
		}
		else if(messageDataType == MessageDataType.messageDataTypeScreenshotImage)
		{
			szCommand.append("messageDataTypeScreenshotImage");
			szCommand.append(" ");
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncMessage)
		{
			szCommand.append("messageDataTypeNoteSyncMessage");
			szCommand.append(" ");
			szCommand.append("NoteSyncMessage = " + NoteSyncMessage);
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncSerialNumber)
		{
			szCommand.append("messageDataTypeNoteSyncSerialNumber");
			szCommand.append(" ");
			szCommand.append("NoteSyncSerialNumber = " + NoteSyncSerialNumber);
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncDrawingBoard)
		{
			szCommand.append("messageDataTypeNoteSyncDrawingBoard");
			szCommand.append(" ");
			szCommand.append("NoteSyncDrawingBoard = " + NoteSyncDrawingBoard);
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncDrawingData)
		{
			szCommand.append("messageDataTypeNoteSyncDrawingData");
			szCommand.append(" ");
			szCommand.append("NoteSyncDrawingData = " + NoteSyncDrawingData);
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncDrawingDataIdentifier)
		{
			szCommand.append("messageDataTypeNoteSyncDrawingDataIdentifier");
			szCommand.append(" ");
			szCommand.append("NoteSyncDrawingDataIdentifier = " + NoteSyncDrawingDataIdentifier);
		}
		else if(messageDataType == MessageDataType.messageDataTypeNoteSyncDrawingBoardOpacity)
		{
			szCommand.append("messageDataTypeNoteSyncDrawingBoardOpacity");
			szCommand.append(" ");
			szCommand.append("NoteSyncDrawingBoardOpacity = " + NoteSyncDrawingBoardOpacity);
		}
		else if (messageDataType == MessageDataType.messageDataTypeConnectionMessage)
		{
			szCommand.append("messageDataTypeConnectionMessage");
			szCommand.append(" ");
			szCommand.append(" syncMessagePackage=>" + syncMessagePackage.contentType);
			szCommand.append(" ");
			szCommand.append(" String->" + syncMessagePackage.optionMsg);
			szCommand.append(" ");
			szCommand.append(" Byte->" + syncMessagePackage.byteMsg);
			szCommand.append(" ");
			szCommand.append(" Int->" + DataTypeOperation.byteArrayToInt(syncMessagePackage.byteMsg, 0));
		}
		else if (messageDataType == MessageDataType.messageDataTypeUdpSplitInfo)
		{
			szCommand.append("messageDataTypeUdpSplitInfo");
			szCommand.append(" ");
			szCommand.append(" splitInfo=>");
			// The three split values are printed in the same order they were read from the
			// payload.
			szCommand.append(" serialNum=" + splitInfo.serialNum);
			szCommand.append(" totalSplitNum=" + splitInfo.totalSplitNum);
			szCommand.append(" splitNum=" + splitInfo.splitNum);
		}
		return szCommand.toString();
	}
}
