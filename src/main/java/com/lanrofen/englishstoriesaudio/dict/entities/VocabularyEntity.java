package com.lanrofen.englishstoriesaudio.dict.entities;

/**
 * A word with its meaning, as one row of the lookup shows it.
 */
public class VocabularyEntity {
    private String word;
    private String meaning;
    private boolean favorite;

    public VocabularyEntity(String word, String meaning, boolean favorite) {
        this.word = word;
        this.meaning = meaning;
        this.favorite = favorite;
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return meaning;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
