package com.lanrofen.englishstoriesaudio.model;

import java.io.Serializable;

/**
 * One small lesson: a story with its timed text and its audio. It travels to the player as the
 * "lesson" extra, so it is Serializable.
 */
public class Lesson implements Serializable {
    private int id;
    private String name;
    private String image;
    private String content;
    private String audioName;
    private String audioUrl;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * The player's name for the lesson's name.
     */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioFileName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
