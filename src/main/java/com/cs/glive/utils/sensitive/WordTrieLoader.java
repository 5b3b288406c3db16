package com.cs.glive.utils.sensitive;

import com.cs.glive.LiveApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The class that loading sensitive words to trie of memory from the app
 * assets
 */
public class WordTrieLoader {

    public HashMap root;

    public Map getSensitiveTrie() {
        try {
            //Read sensitive words from file
            Set<String> wordSet = readWordsFromAssets();

            //Build the trie with sensitive words
            buildTrie(wordSet);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    private void buildTrie(Set<String> wordSet) {
        root = new HashMap(wordSet.size());
        for (String word : wordSet) {
            //Process every sensitive word
            Map trie = root;
            for (int i = 0; i < word.length(); i++) {
                char keyChar = word.charAt(i);

                Map t = (Map) trie.get(keyChar);
                if (null != t) {
                    trie = t;
                } else {
                    Map newTrie = new HashMap();
                    newTrie.put("isEnd", "0");
                    trie.put(keyChar, newTrie);
                    trie = newTrie;
                }

                if (i == word.length() - 1) {
                    trie.put("isEnd", "1");
                }
            }
        }
    }

    /**
     * Get the sensitive words from file
     *
     * @return sensitive words from file
     * @throws Exception IOException
     */
    private Set<String> readWordsFromAssets() throws Exception {
        Set<String> set = null;
        InputStream in = LiveApplication.getInstance().getResources()
                .getAssets()
                .open("SensitiveWords.txt"); 
        InputStreamReader is = new InputStreamReader(in);
        try {
            set = new HashSet<>();
            BufferedReader br = new BufferedReader(is);
            String line;
            while ((line = br.readLine()) != null) {
                set.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            is.close();
        }
        return set;
    }
}
