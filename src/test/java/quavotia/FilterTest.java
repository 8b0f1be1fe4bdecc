package quavotia;

import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Runs the text filters from their dialogs on set editor text and compares the console output.
 * Each dialog is fetched once and reused, so check boxes clicked earlier in a test stay selected
 * for the later OK clicks.
 */
public class FilterTest extends GuiFixture {

    @Test
    public void regexFilterPrintsStringsLinesAndLineNumbers() {
        setEditorText("cat 1\ndog 22\ncat 333");
        click(window, "Regex Filter...");
        JDialog dialog = dialog("Filter");

        filter(dialog, "\\d+");
        // By default each match is printed on its own line.
        assertEquals("1\n22\n333\n", consoleText());

        click(dialog, "Line number");
        filter(dialog, "\\d+");
        // The prefix is the 1-based line number, padded to four digits, and a colon.
        assertEquals("0001:1\n0002:22\n0003:333\n", consoleText());
        click(dialog, "Line number");

        click(dialog, "Matched line");
        filter(dialog, "cat.*");
        assertEquals("cat 1\ncat 333\n", consoleText());
        // Matched line needs the whole line to match, and no line consists of only two digits, so
        // nothing is printed.
        filter(dialog, "\\d{2}");
        assertEquals("", consoleText());

        click(dialog, "Lines containing pattern");
        filter(dialog, "\\d{2}");
        // Now a match anywhere in the line selects it, so dog 22 and cat 333 both print.
        assertEquals("dog 22\ncat 333\n", consoleText());
    }

    @Test
    public void regexFilterDotAllLetsTheDotMatchANewlineAndCountsItsLines() {
        setEditorText("a\nb\na\nb\n");
        click(window, "Regex Filter...");
        JDialog dialog = dialog("Filter");

        filter(dialog, "a.b");
        assertEquals("", consoleText());
        click(dialog, "Dot all");
        filter(dialog, "a.b");
        // With the dot matching a newline, a.b spans two lines and is printed once per match; the
        // numbers in the next step are the lines where each match starts.
        assertEquals("a\nb\na\nb\n", consoleText());
        click(dialog, "Line number");
        filter(dialog, "a.b");
        assertEquals("0001:a\nb\n0003:a\nb\n", consoleText());
    }

    @Test
    public void aMalformedPatternWarnsAndFiltersNothing() {
        setEditorText("a(b\n");
        window.performTranslation(2);
        click(window, "Regex Filter...");
        JDialog dialog = dialog("Filter");

        setPattern(dialog, 0, "a(b");
        click(dialog, "OK");
        assertEquals("Error found in the regular expression.", answer("OK"));
        // The console still holds A(B\n from the translation run first, which shows the failed
        // filter wrote nothing.
        assertEquals("A(B\n", consoleText());
    }

    @Test
    public void replaceSubstitutesMatchedGroups() {
        setEditorText("me@host\nyou@there\n");
        click(window, "Replace");
        JDialog dialog = dialog("Replace");

        // the layout adds the replacement's area first
        setPattern(dialog, 1, "(\\w+)@(\\w+)");
        setPattern(dialog, 0, "$2 at $1");
        click(dialog, "OK");

        assertEquals("host at me\nthere at you\n", consoleText());
    }

    @Test
    public void sortByWholeLineOrKeyWithCaseReverseAndNumericOptions() {
        setEditorText("B 10\na 9\nc 100\n");
        click(window, "Sort");
        JDialog dialog = dialog("Sort lines");

        click(dialog, "OK");
        assertEquals("B 10\na 9\nc 100\n", consoleText());
        // Case-sensitive order puts B before a by character code; ignoring case orders by letter
        // alone.
        click(dialog, "Ignore case");
        click(dialog, "OK");
        assertEquals("a 9\nB 10\nc 100\n", consoleText());
        // Sorting on the second field compares 10, 100 and 9 as strings until Numeric sort is
        // chosen, which orders them 9, 10, 100.
        click(dialog, "2");
        click(dialog, "OK");
        assertEquals("B 10\nc 100\na 9\n", consoleText());
        click(dialog, "Numeric sort");
        click(dialog, "OK");
        assertEquals("a 9\nB 10\nc 100\n", consoleText());
        click(dialog, "Reverse order");
        click(dialog, "OK");
        assertEquals("c 100\nB 10\na 9\n", consoleText());

        // With reverse numeric order still on, the line whose key x is not a number ends up last,
        // after 1.
        setEditorText("c 3\nb x\na 1\nd 2\n");
        click(dialog, "OK");
        assertEquals("c 3\nd 2\na 1\nb x\n", consoleText());
    }

    @Test
    public void uniqCollapsesAdjacentLinesWithOrWithoutCounts() {
        setEditorText("b\nb\na\nb\n");
        click(window, "Uniq");
        JDialog dialog = dialog("Uniq");

        click(dialog, "OK");
        // Only adjacent repeats collapse, so the final b stays; Count puts each kept line's run
        // length in front of it.
        assertEquals("b\na\nb\n", consoleText());
        click(dialog, "Count");
        click(dialog, "OK");
        assertEquals("2 b\n1 a\n1 b\n", consoleText());
    }

    @Test
    public void countPrintsTheChosenColumnsForEachLine() {
        setEditorText("one two\n\n three\n");
        click(window, "Count");
        JDialog dialog = dialog("Count");

        click(dialog, "Line number");
        click(dialog, "Word count");
        click(dialog, "Character count");
        click(dialog, "Line text");
        click(dialog, "OK");

        // In the line " three" the leading space counts as a character, 6 in all, and is kept in
        // the text column. The empty line gives zero words, zero characters and a trailing space.
        assertEquals("1 2 7 one two\n2 0 0 \n3 1 6  three\n", consoleText());
    }

    @Test
    public void trTranslatesCaseAndWidth() {
        setEditorText("Ab１　x");
        click(window, "Tr");
        JDialog dialog = dialog("Tr");

        // Lower case is applied by default and leaves the full-width 1 and space alone. The later
        // outputs keep the original case, so each option replaces the one before.
        click(dialog, "OK");
        assertEquals("ab１　x", consoleText());
        click(dialog, "Upper case");
        click(dialog, "OK");
        assertEquals("AB１　X", consoleText());
        click(dialog, "Full-width to half-width");
        click(dialog, "OK");
        assertEquals("Ab1 x", consoleText());
        click(dialog, "Half-width to full-width");
        click(dialog, "OK");
        assertEquals("Ａｂ１　ｘ", consoleText());
    }

    private static void setPattern(JDialog dialog, int area, String text) {
        onEdt(() -> {
            all(dialog, JTextArea.class).get(area).setText(text);
            return null;
        });
    }

    private static void filter(JDialog dialog, String regex) {
        setPattern(dialog, 0, regex);
        click(dialog, "OK");
    }
}
