/*
 * Holds one audio item. Gson fills it from the server's JSON by the serialized names. As a LitePal
 * DataSupport subclass, the same object is also saved to and read back from the local database,
 * where the music screen keeps its playlist and like state.
 */
package com.telratra.culturemap.culturemap.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class RetDataBean extends DataSupport implements Serializable {
    @SerializedName("url")
    private String url;
    /**
     * The unique column lets the table hold at most one row per server id. The music screen still
     * looks rows up by musicId, not by this field.
     */
    @SerializedName("id")
    @Column(unique = true)
    private int id;
    @SerializedName("images")
    private List<String> images;
    @SerializedName("title")
    private String title;
    /**
     * Like count kept as text. The music screen writes String.valueOf of the server's integer, so
     * 12 likes are stored as "12".
     */
    @SerializedName("likes")
    private String likes;
    /**
     * Length in whole seconds as text. The player screen parses it with Integer.parseInt, so it
     * must be a plain integer such as "185" or that call throws.
     */
    @SerializedName("duration")
    private String duration;
    @SerializedName("tags")
    private String tags;
    @SerializedName("content")
    private String content;
    /**
     * 0 means not liked; the player screen shows any other value as liked.
     */
    @SerializedName("isLike")
    private int isLike;
    /**
     * The music screen copies id into this field before saving. It then uses this field alone to
     * find the current, previous and next item.
     */
    @SerializedName("musicId")
    private int musicId;
    /**
     * Set only through its setter; the player screen works out its own download state from whether
     * a file exists at url.
     */
    private int downState;

    public String getContent() {
        return content;
    }

    public int getDownState() {
        return downState;
    }

    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public int getIsLike() {
        return isLike;
    }

    public String getLikes() {
        return likes;
    }

    public int getMusicId() {
        return musicId;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Leaves out musicId and downState, so two rows that differ only there print alike.
     */
    @Override
    public String toString() {
        return "RetDataBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", images=" + images +
                ", likes='" + likes + '\'' +
                ", content='" + content + '\'' +
                ", duration='" + duration + '\'' +
                ", tags='" + tags + '\'' +
                ", isLike=" + isLike +
                '}';
    }
}
