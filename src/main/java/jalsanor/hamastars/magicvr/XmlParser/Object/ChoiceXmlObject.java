/*
 * Carries one choice read from XML: an identifier, its text, a target choice and two yes/no flags
 * kept as strings. It has plain accessors and no checks on the values stored.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object;

public class ChoiceXmlObject {

    private String identifier;
    private String isText;
    private String context;
    private String isAnswer;
    private String targetChoice;

    /**
     * Flags default to "Y" for text and "N" for answer, and the other fields to empty strings, so
     * an unset choice reads as a text, non-answer entry.
     */
    public ChoiceXmlObject() {
        this.identifier = "";
        this.isText = "Y";
        this.context = "";
        this.isAnswer = "N";
        this.targetChoice = "";
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String nameStr) {
        this.identifier = nameStr;
    }

    public String getIsText() {
        return this.isText;
    }

    public void setIsText(String isTextStr) {
        this.isText = isTextStr;
    }

    public String getContext() {
        return this.context;
    }

    public void setContext(String contextStr) {
        this.context = contextStr;
    }

    public String getIsAnswer() {
        return this.isAnswer;
    }

    public void setIsAnswer(String isAnswerStr) {
        this.isAnswer = isAnswerStr;
    }

    public String getTargetChoice() {
        return this.targetChoice;
    }

    public void setTargetChoice(String targetStr) {
        this.targetChoice = targetStr;
    }
}
