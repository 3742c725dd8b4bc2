package jalsanor.hamastars.magicvr.XmlParser.Object;

/**
 * One File element (Path) of a Resource in resource.xml, e.g. a slideshow page.
 * Same shape as XmlParser.Event.FileObject.
 */
public class FileObject extends jalsanor.hamastars.magicvr.XmlParser.Event.FileObject {
}//FileObject
