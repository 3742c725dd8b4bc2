package jalsanor.hamastars.magicvr.XmlParser.Event;

/**
 * 存放事件資訊的物件<br>
 * <li>用來解析events檔案留存在遊戲的路徑</li>
 */
public class FileObject {
    private String path;

    /**
     * FileObject的constructor
     */
    public FileObject(){
        // path starts empty, not null.
        path = "";
    }//constructor

    /**
     * 取得檔案路徑
     * @return 回傳在路徑的字串
     */
    public String getPath(){
        return path;
    }

    /**
     * 設定檔案路徑，反斜線會換成斜線
     * @param path 檔案路徑
     */
    public void setPath(String path){
        // Backslashes become forward slashes, so "a\\b" is stored as "a/b". A null path throws
        // here.
        this.path = path.replace("\\", "/");
    }
}//FileObject
