package app.actions.list;

import io.torlatia.effectiveone.R;

/**
 * The look of a time block, stored by name as the block's image path: its card colour, text
 * colour and background image.
 */
public enum DayPart {
    FREE_TIME_COLOR(R.color.colorLightGrey, R.color.timeblock_text_color, R.drawable.img_afternoon_background),
    ALL_DAY_DEFAULT(R.color.light_yellow, R.color.timeblock_text_color, R.drawable.img_afternoon_background),
    MORNING_DEFAULT(R.color.morning_drawable_color, R.color.text_color_for_timeblock, R.drawable.img_morning_background),
    AFTERNOON_DEFAULT(R.color.afternoon_drawable_color, R.color.text_color_for_timeblock, R.drawable.img_afternoon_background),
    EVENING_DEFAULT(R.color.evening_drawable_color, R.color.text_color_for_timeblock, R.drawable.img_evening_background),
    NIGHT_DEFAULT(R.color.night_drawable_color, R.color.colorWhite, R.drawable.img_night_background),
    HIT_MORNING_DEFAULT(R.color.morning_drawable_color, R.color.text_color_for_timeblock, R.drawable.img_morning_background);

    private final int backgroundColor;
    private final int textColor;
    private final int image;

    DayPart(int backgroundColor, int textColor, int image) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.image = image;
    }

    public int backgroundColor() {
        return backgroundColor;
    }

    public int textColor() {
        return textColor;
    }

    public int image() {
        return image;
    }

    /**
     * Whether name is one of these (a block's image path may instead be a colour).
     */
    public static boolean isKnown(String name) {
        for (DayPart part : values()) {
            if (part.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
