/*
 * Holds one row of the eBookCate table. The single constructor copies all sixteen arguments with
 * no null checks. toContentValues builds the full row for inserts. toContentValuesForUpdate leaves
 * out CategoryID and foldName and replaces single quotes with double quotes in every text field it
 * writes. isAccessible is set only through its setter and is not stored in the table.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;
import android.util.Log;

public class SellingCategoryData {

    private int CategoryID;
    /**
     * The "Y" initializer is always overwritten, because the only constructor assigns visible from
     * its argument, which may be null.
     */
    private String visible = "Y";
    /**
     * 類別名稱
     */
    private String Name;

    /**
     * 封面
     */
    private String Cover;

    /**
     * 修改日期
     */
    private String ModifyDate;

    /**
     * 目錄類別
     */
    private String CateType;

    /**
     * 目錄的排序
     */
    private int Sequence;

    /**
     * 是否需登入(N / Y)
     */
    private String NeedLogin;

    /**
     * 網址
     */
    private String Url;

	/**
     * 部門代碼
     */
    private String depCode;

    /**
     * 書籍分類模式
     */
    private String cateMode;
    
    /**
     * 母典藉的 ID
     */
    private int parentID;
    
    /**
     * 根目錄的 ID
     */
    private int rootCateID;
    
    /**
     * 資料夾名稱
     */
    private String foldName;

    /**
     * 目錄顯示名稱
     */
    private String showName;
    
    /**
     * 帳號的部份
     */
    private String account;
    
    /**
     * Not set by the constructor, so it stays false until setAccessible is called. It is absent
     * from both ContentValues builders and from outValues.
     */
    private boolean isAccessible;

    public SellingCategoryData(int CateID, String Name, String Cover, String ModifyDate, String CateType, int Sequence,
                               String NeedLogin, String Url, String depCode, String cateMode, int parentID, int rootCateID, String foldName,
    							String showName, String visible, String account) {
        this.CategoryID = CateID;
        this.Name = Name;
        this.Cover = Cover;
        this.ModifyDate = ModifyDate;
        this.CateType = CateType;
        this.Sequence = Sequence;
        this.NeedLogin = NeedLogin;
        this.Url = Url;
        this.depCode = depCode;
        this.cateMode = cateMode;
        this.parentID = parentID;
        this.rootCateID = rootCateID;
        this.foldName = foldName;
        this.showName = showName;
        this.visible = visible;
        this.account = account;
    }

    public int getCategoryID() {
        return CategoryID;
    }

    public String getName() {
        return Name;
    }

    public String getCover() {
        return Cover;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public String getCateType() {
        return CateType;
    }

    public int getSequence() {
        return Sequence;
    }
    /**
     * The Sequence setter and the other setters below change only this object; the table changes
     * only when a ContentValues from this class is written.
     */
    public void setSequence(int sequence) {
         Sequence = sequence;
    }

    public String getNeedLogin() {
        return NeedLogin;
    }

    public String getUrl() {
        return Url;
    }
    public void setUrl(String url){
        Url = url;
    }

    public String getDepCode() {
        return depCode;
    }

    public String getCateMode() {
        return cateMode;
    }
    
    public int getParentID() {
		return parentID;
	}

	public int getRootCateID() {
		return rootCateID;
	}

	public String getFoldName() {
		return foldName;
	}

    public void setFoldName(String foldName) {
        this.foldName = foldName;
    }

    public void setName(String Name) {
         this.Name = Name;
    }
    
    public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccessible(boolean accessible) {
		isAccessible = accessible;
	}

	public boolean getAccessible() {
		return isAccessible;
	}

	/**
	 * Name.toString() throws NullPointerException when Name is null. The int CategoryID and
	 * ParentID go into columns the schema declares as TEXT.
	 */
	public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("CategoryID", CategoryID);
        contentValues.put("Name", Name.toString());
        contentValues.put("Cover", Cover);
        contentValues.put("ModifyDate", ModifyDate);
        contentValues.put("CateType", CateType);
        contentValues.put("Sequence", Sequence);
        contentValues.put("NeedLogin", NeedLogin);
        contentValues.put("Url", Url);
        contentValues.put("DepCode",depCode);
        contentValues.put("CateMode", cateMode);
		contentValues.put("ParentID", parentID);
		contentValues.put("RootCateID", rootCateID);
		contentValues.put("foldName", foldName);
		contentValues.put("showName", showName);
		contentValues.put("visible", visible);
		contentValues.put("Account", account);
        return contentValues;
    }

    /**
     * replace is called on every text field here except foldName, so a null in any of them throws
     * NullPointerException. CategoryID and foldName are left out, so an update keeps their stored
     * values. For example, Name "Tom's" is written as "Tom"s".
     */
    public ContentValues toContentValuesForUpdate() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("Name", Name.toString().replace("'", "\""));
        contentValues.put("Cover", Cover.replace("'", "\""));
        contentValues.put("ModifyDate", ModifyDate.replace("'", "\""));
        contentValues.put("CateType", CateType.replace("'", "\""));
        contentValues.put("Sequence",Sequence);
        contentValues.put("NeedLogin", NeedLogin.replace("'", "\""));
        contentValues.put("Url",Url.replace("'", "\""));
        contentValues.put("DepCode",depCode.replace("'", "\""));
        contentValues.put("CateMode",cateMode.replace("'", "\""));
		contentValues.put("ParentID", parentID);
		contentValues.put("RootCateID", rootCateID);
		contentValues.put("showName", showName.replace("'", "\""));
		contentValues.put("visible", visible.replace("'", "\""));
		contentValues.put("Account", account.replace("'", "\""));
        return contentValues;
    }
    
    public void outValues()
    {
    	// Writes all sixteen constructor fields in a single log line under a literal tag.
    	// isAccessible is not included.
    	Log.i("SellingCategoryData", "CategoryID:" + CategoryID + " Name:" + Name + " Cover:" + Cover +
    			" ModifyDate:" + ModifyDate + " CateType:" + CateType + " Sequence:" + Sequence + " NeedLogin:" + NeedLogin +
    			" Url:" + Url + " depCode:" + depCode + " cateMode:" + cateMode + " parentID:" + parentID + " rootCateID:" + rootCateID
    			+ " foldName:" + foldName + " showName:" + showName + " visible:" + visible + " account:" + account);
    }
}
