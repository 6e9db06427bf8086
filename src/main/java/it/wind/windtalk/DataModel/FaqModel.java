package it.wind.windtalk.DataModel;

import java.io.Serializable;

/**
 * One FAQ entry of the bundled FAQ file, read with Gson. systemType and userType are bit masks
 * of the systems and kinds of user the entry applies to; entries are grouped by section.
 */
public class FaqModel implements Serializable {

    private int sectionId;
    private String sectionName;
    private String question;
    private String answer;
    private int systemType;
    private int userType;

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
