package jalsanor.hamastars.magicvr.XmlParser.Object;

import java.util.List;

/**
 * One Resource element of resource.xml (Type, FilePath, File children).
 * Used as a HashMap key by identity: each parsed Resource is its own key.
 */
public class ResourceObject {
    private String type = "";
    private String filePath = "";
    private List<FileObject> fileList = null;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public List<FileObject> getFileList() { return fileList; }
    public void setFileList(List<FileObject> fileList) { this.fileList = fileList; }
}
