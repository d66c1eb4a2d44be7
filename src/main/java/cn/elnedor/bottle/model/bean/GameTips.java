/*
 * Holds a hint as a first word plus a word count, the same pair that GameLevel carries; the string
 * is null and the count 0 until set.
 */
package cn.elnedor.bottle.model.bean;

public class GameTips {

    private String firstWord;
    private int wordCount;

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }
}
