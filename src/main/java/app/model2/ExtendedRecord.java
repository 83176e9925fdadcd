/*
 * Extends Record with image size, quality, nickname and email fields, and adds setters that write
 * under other names into Record's fields, turning each Date into a Calendar through DateConverter.
 * The mapping matters for equality. The setters for achievable, category, measurable, relevant,
 * specific, time-bound and title fill region, code, owner, status, type, label and name. These are
 * the seven fields Record's final equals compares, and setTitle and setId also change Record's
 * hashCode.
 */
package app.model2;

import app.converter.DateConverter;
import java.util.Date;

public final class ExtendedRecord extends Record {
    /**
     * None of the fields declared here affect equality, because Record's equals and hashCode are
     * final.
     */
    public String mimeType;
    public int width;
    public int height;
    public int quality;
    public String nickname;
    public String email;

    public ExtendedRecord() {
    }

    public void setAchievable(String achievable) {
        this.region = achievable;
    }

    public void setCategory(String category) {
        this.code = category;
    }

    public void setCreationTime(Date creationTime) {
        this.createdAt = DateConverter.toCalendar(creationTime);
    }

    public void setDragPosition(int dragPosition) {
        // Writes Record.rank. Rank, version, size, weight and the four dates play no part in
        // Record's equals or hashCode.
        this.rank = dragPosition;
    }

    public void setEndTime(Date endTime) {
        this.updatedAt = DateConverter.toCalendar(endTime);
    }

    public void setFavourite(int favourite) {
        this.weight = favourite;
    }

    public void setForeignId(long foreignId) {
        this.size = foreignId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMeasurable(String measurable) {
        this.owner = measurable;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProgress(int progress) {
        this.version = progress;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setRelevant(String relevant) {
        this.status = relevant;
    }

    public void setSpecific(String specific) {
        this.type = specific;
    }

    public void setStartTime(Date startTime) {
        this.startDate = DateConverter.toCalendar(startTime);
    }

    public void setTimeBound(String timeBound) {
        this.label = timeBound;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public void setUpdateTime(Date updateTime) {
        this.endDate = DateConverter.toCalendar(updateTime);
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
