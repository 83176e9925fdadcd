// Local stand-in for the Google Drive v3 service, part of LocalDriveServer: the search query
// (files.list "q") in the subset the app sends: name / mimeType = or != 'value',
// trashed = true|false, 'id' in parents, joined with and / or / not and parentheses.
package localhost.drive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** Parses a Drive query into a test on the stored files. */
final class DriveQuery {
    private final List<String> tokens = new ArrayList<>();
    private final String rootId;
    private int next;

    private DriveQuery(String query, String rootId) {
        this.rootId = rootId;
        tokenize(query);
    }

    /**
     * The files a query matches; an empty or absent query matches all.
     *
     * @throws DriveStore.DriveException 400 when the query is outside the understood subset
     */
    static Predicate<DriveStore.DriveFile> parse(String query, String rootId) {
        if (query == null || query.isBlank()) {
            return file -> true;
        }
        DriveQuery parser = new DriveQuery(query, rootId);
        Predicate<DriveStore.DriveFile> result = parser.or();
        if (parser.next != parser.tokens.size()) {
            throw invalid(query);
        }
        return result;
    }

    private Predicate<DriveStore.DriveFile> or() {
        Predicate<DriveStore.DriveFile> result = and();
        while (accept("or")) {
            result = result.or(and());
        }
        return result;
    }

    private Predicate<DriveStore.DriveFile> and() {
        Predicate<DriveStore.DriveFile> result = unary();
        while (accept("and")) {
            result = result.and(unary());
        }
        return result;
    }

    private Predicate<DriveStore.DriveFile> unary() {
        if (accept("not")) {
            return unary().negate();
        }
        if (accept("(")) {
            Predicate<DriveStore.DriveFile> inner = or();
            expect(")");
            return inner;
        }
        String first = take();
        // Only the "in parents" form is read here. Drive also accepts forms such as 'value' in
        // owners, which give a 400 here.
        if (isString(first)) {
            // 'id' in parents
            expect("in");
            expect("parents");
            String parent = "root".equals(value(first)) ? rootId : value(first);
            return file -> file.parents != null && file.parents.contains(parent);
        }
        String field = first;
        String operator = take();
        // Only = and != pass here. Drive also allows contains on name and ordering operators on
        // its time fields, which give a 400 here.
        if (!"=".equals(operator) && !"!=".equals(operator)) {
            throw invalid(field + " " + operator);
        }
        Predicate<DriveStore.DriveFile> test;
        String operand = take();
        switch (field) {
            case "name":
                test = file -> value(operand).equals(file.name);
                break;
            case "mimeType":
                test = file -> value(operand).equals(file.mimeType);
                break;
            case "trashed":
                if (!"true".equals(operand) && !"false".equals(operand)) {
                    throw invalid("trashed " + operator + " " + operand);
                }
                test = file -> file.trashed == Boolean.parseBoolean(operand);
                break;
            // Any other field gives a 400 here, even one Drive can query, such as modifiedTime,
            // starred or fullText.
            default:
                throw invalid(field);
        }
        if (!"trashed".equals(field) && !isString(operand)) {
            throw invalid(field + " " + operator + " " + operand);
        }
        return "=".equals(operator) ? test : test.negate();
    }

    private boolean accept(String keyword) {
        if (next < tokens.size() && tokens.get(next).toLowerCase(Locale.ROOT).equals(keyword)) {
            next++;
            return true;
        }
        return false;
    }

    private void expect(String keyword) {
        if (!accept(keyword)) {
            throw invalid(next < tokens.size() ? tokens.get(next) : "end of query");
        }
    }

    private String take() {
        if (next >= tokens.size()) {
            throw invalid("end of query");
        }
        return tokens.get(next++);
    }

    private static boolean isString(String token) {
        return token.startsWith("'");
    }

    /** The value of a quoted token, without its quotes. */
    private static String value(String token) {
        return token.substring(1);
    }

    /** Splits into words, operators and quoted strings (kept with a leading quote, unescaped). */
    private void tokenize(String query) {
        int i = 0;
        while (i < query.length()) {
            char c = query.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder text = new StringBuilder("'");
                i++;
                while (i < query.length() && query.charAt(i) != '\'') {
                    if (query.charAt(i) == '\\' && i + 1 < query.length()) {
                        i++;
                    }
                    text.append(query.charAt(i++));
                }
                if (i >= query.length()) {
                    throw invalid(query);
                }
                i++;
                tokens.add(text.toString());
            } else if (c == '(' || c == ')' || c == '=') {
                tokens.add(String.valueOf(c));
                i++;
            } else if (c == '!' && i + 1 < query.length() && query.charAt(i + 1) == '=') {
                tokens.add("!=");
                i += 2;
            } else if (Character.isLetter(c)) {
                int start = i;
                while (i < query.length() && Character.isLetterOrDigit(query.charAt(i))) {
                    i++;
                }
                tokens.add(query.substring(start, i));
            } else {
                throw invalid(query);
            }
        }
    }

    private static DriveStore.DriveException invalid(String near) {
        return new DriveStore.DriveException(400, "invalid", "Invalid Value: the query is not understood near: " + near);
    }
}
