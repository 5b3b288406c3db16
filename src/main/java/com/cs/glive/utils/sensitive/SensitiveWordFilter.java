package com.cs.glive.utils.sensitive;

import com.cs.glive.LiveApplication;
import com.cs.glive.utils.LogUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sensitive words filter.
 */
public class SensitiveWordFilter {
    
    private Map trie = null; // Trie tree

    private SensitiveWordFilter() {
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                LogUtils.logDebug("SensitiveWordFilter", "Begin init sensitive words!!!");
                WordTrieLoader trieLoader = new WordTrieLoader();
                trie = trieLoader.getSensitiveTrie();
                long costTime = System.currentTimeMillis() - begin;
                LogUtils.logDebug("SensitiveWordFilter", "Init sensitive words cost time = " + costTime);
            }
        });
    }

    /**
     * Returns the singleton instance.
     * Singleton pattern.
     *
     * @return the singleton instance
     */
    public static SensitiveWordFilter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * determine if the input text contains sensitive words
     *
     * @param text The text to filter
     * @param matchType Match type(1: minimum 2: maximum)
     * @return If text contains sensitive word and return true, otherwise return
     * false 
     */
    public boolean containsSensitiveWord(String text, int matchType) {
        if (getSensitiveWords(text, matchType).size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Get sensitive words
     *
     * @param text The text to filter
     * @param matchType Match type(1: minimum 2: maximum)
     * @return The sensitive words which are contained in the text
     *
     */
    public Set<String> getSensitiveWords(String text, int matchType) {
        Set<String> sensitiveWords = new HashSet<>();
        sensitiveWords.addAll(findSensitiveWords(text, matchType));
        return sensitiveWords;
    }

    /**
     * Replace the sensitive words in the text
     *
     * @param text The text to filter
     * @param matchType Match type(1: minimum 2: maximum)
     * @param replacement The words which used to replace sensitive words
     * @return The text with the sensitive words replaced
     */
    public String replaceSensitiveWords(String text, int matchType, String replacement) {
        String resultText = text;
        Set<String> sensitiveWords = getSensitiveWords(text, matchType);
        for (String sensitiveWord : sensitiveWords) {
            String tempStr;
            tempStr = repeatString(replacement, sensitiveWord.length());
            resultText = resultText.replaceAll(sensitiveWord, tempStr);
        }
        return resultText;
    }

    private String repeatString(String str, int count) {
        String result = str;
        for (int i = 1; i < count; i++) {
            result += str;
        }
        return result;
    }

    /**
     * Search sensitive words with a start position which configed in beginIndex
     *
     * @param text The text to filter
     * @param beginIndex Begin position
     * @param matchType Match type(1: minimum 2: maximum)
     * @return The length of the sensitive words
     */
    public int matchLength(String text, int beginIndex, int matchType) {
        if (null == trie){
            return 0;
        }
        boolean isSensitive = false;
        int length = 0;
        char word;
        Map tempTrie = trie;
        for (int i = beginIndex; i < text.length(); i++) {
            word = text.charAt(i);

            tempTrie = (Map) tempTrie.get(toLowerCase(word));
            if (tempTrie == null) {
                break;
            }

            length++;
            if ("1".equals(tempTrie.get("isEnd"))) {
                isSensitive = true;
                if (1 == matchType) {
                    //minimum match
                    break;
                }
            }

        }
        if (length < 2 || !isSensitive) {
            length = 0;
        }
        return length;
    }

    /**
     * Get sensitive words from text
     *
     * @param text The text to filter
     * @param matchType 1: minimum 2: maximum
     * @return the sensitive words
     */
    private Set<String> findSensitiveWords(String text, int matchType) {
        int length = 0;
        Set<String> sensitiveWords = new HashSet<>();
        for (int i = 0; i < text.length(); i++) {
            length = matchLength(text, i, matchType);
            if (length > 0) {
                //Judge the words is sensitive if the package before and after the whole sensitive word is puncuation words.
                //For example, the blank is judged by the above rule.
                int beginIndex = i - 1;
                if (beginIndex < 0) {
                    beginIndex = -1;
                }
                int endIndex = i + length;
                if (endIndex > text.length() - 1) {
                    endIndex =  -1;
                }
                // If the character before and after is puncuation word,
                // it is violating the rule and judged as a sensitive word.
                if (beginIndex == -1 && endIndex == -1) {
                    sensitiveWords.add(text.substring(i, i + length));
                } else if (beginIndex != -1 && endIndex != -1
                        && isPunctuation(text.charAt(beginIndex))
                        && isPunctuation(text.charAt(endIndex))) {
                    sensitiveWords.add(text.substring(i, i + length));
                } else if (beginIndex == -1 && endIndex != -1
                        && isPunctuation(text.charAt(endIndex))) {
                    sensitiveWords.add(text.substring(i, i + length));
                } else if (endIndex == -1 && beginIndex != -1
                        && isPunctuation(text.charAt(beginIndex))) {
                    sensitiveWords.add(text.substring(i, i + length));
                } 
                // Continue after the matched part
                i += length - 1;
            }
        }
        return sensitiveWords;
    }

    /**
     * Jude if the character is puncuation 
     * @param c the character to filter
     * @return If it is puncuation words, return true; otherwise return false
     */
    private boolean isPunctuation(char c) {
        String regEx_special = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
        Pattern p = Pattern.compile(regEx_special);
        Matcher m = p.matcher(String.valueOf(c));
        return m.find();
    }

    /**
     * The characters in the trie tree are lowercase, so the sensitive words
     * which will check need to be converted to lowercase.
     *
     * @param ch the character to convert
     * @return the lowercase character
     */
    private char toLowerCase(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            ch += ('a' - 'A');
        }
        return ch;
    }

    /**
     * A private static class which has only the instance.
     * 
     */
    private static class SingletonHolder {

        private static final SensitiveWordFilter INSTANCE = new SensitiveWordFilter();
    }
}
