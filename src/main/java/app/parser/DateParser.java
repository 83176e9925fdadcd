package app.parser;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads a spreadsheet date. A date-formatted numeric cell gives its own date; otherwise the
 * displayed text must be "dd-MMM-yyyy HH:mm" or "dd-MMM-yyyy" (the sheets' header formats).
 */
public final class DateParser {

    private static final String[] PATTERNS = {"dd-MMM-yyyy HH:mm", "dd-MMM-yyyy"};

    private DateParser() {
    }

    public static Calendar parse(String value, Cell cell) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        if (cell != null && cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
            calendar.setTime(cell.getDateCellValue());
            return calendar;
        }
        String text = value == null ? "" : value.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            try {
                calendar.setTime(format.parse(text));
                return calendar;
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new ParseException(text, 0);
    }
}
