// Stand-in for the host's syntax manager, which hands command syntax to the statistics engine. Here it
// is the engine as well: it runs the few commands that the web services send, on the engine's active
// dataset in the shared data store.
package com.spss.java_client.core.documents.syntax;

import com.spss.java_client.core.documents.data.DataDocument;
import com.spss.java_client.core.documents.data.DataMgr;
import com.spss.java_client.core.documents.data.dictionary.DataVariable;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;
import com.spss.java_client.core.documents.data.dictionary.MeasurementLevel;
import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.output.modify.OutputTableCells;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyntaxMgr {
    private static final SyntaxMgr INSTANCE = new SyntaxMgr();
    /** A command ends at a period that ends a line or the text. */
    private static final Pattern COMMAND_END = Pattern.compile("\\.[ \\t]*(\\r?\\n|$)");
    private static final Pattern OUTFILE = Pattern.compile("OUTFILE\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME_OR_SPEC = Pattern.compile("\\(([^()]*)\\)|[^\\s()]+");
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

    private String omsPath;             // the OMS destination while one is open
    private StringBuilder omsTables;    // the tables written to it so far
    private boolean temporary;          // TEMPORARY was run; until the next procedure ends
    private final Map<String, FrequencyTables.Column> temporaryVariables = new HashMap<>();  // by upper-case name
    private String failedCommand;

    public static SyntaxMgr getSyntaxMgr() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return true;
    }

    /** Runs the commands one by one; false at the first one that can't run, which changes nothing. */
    public synchronized boolean executeSynchronousSyntax(String syntax) {
        failedCommand = null;
        for (String text : COMMAND_END.split(syntax)) {
            String command = text.trim();
            command = command.startsWith("_") ? command.substring(1) : command;
            if (!command.isEmpty() && !run(command)) {
                failedCommand = command;
                return false;
            }
        }
        return true;
    }

    public boolean executeSynchronousSyntax(String syntax, int timeOut) {
        return executeSynchronousSyntax(syntax);
    }

    /** The command that the last run stopped at; null when all ran. */
    public synchronized String getFailedCommand() {
        return failedCommand;
    }

    private boolean run(String command) {
        String[] words = command.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0].toUpperCase(Locale.ROOT)) {
        case "DATASET": return activate(rest);
        case "SORT": return sort(rest);
        case "PRESERVE":
        case "RESTORE":
        case "SET": return true;
        case "OMS": return oms(command);
        case "OMSEND": return omsEnd();
        case "FREQUENCIES": return frequencies(rest);
        case "TEMPORARY":
            temporary = true;
            return true;
        case "RECODE": return recode(rest);
        case "FORMATS": return formats(rest);
        case "VARIABLE": return variableLevel(rest);
        default: return false;
        }
    }

    /** DATASET ACTIVATE name: the open dataset of that name (in any case) becomes the engine's active one. */
    private boolean activate(String rest) {
        Matcher m = Pattern.compile("ACTIVATE\\s+(\\S+).*", FLAGS).matcher(rest);
        DataMgr dataMgr = DataMgr.getDataMgr();
        synchronized (dataMgr) {
            for (int i = 0; m.matches() && i < dataMgr.getDataDocumentCount(); i++) {
                DataDocument document = (DataDocument) dataMgr.getDataDocument(i);
                if (document.getDatasetName().equalsIgnoreCase(m.group(1))) {
                    dataMgr.setActiveBackendDocumentId(document.getDatasetId());
                    return true;
                }
            }
        }
        return false;
    }

    /** SORT CASES BY a (A) b c (D): a stable sort of the rows; a direction applies to the names before it, A when none follows. */
    private boolean sort(String rest) {
        Matcher m = Pattern.compile("CASES\\s+BY\\s*(.*)", FLAGS).matcher(rest);
        DataDocument document = activeDocument();
        if (!m.matches() || document == null) {
            return false;
        }
        Comparator<List<OBS>> order = null;
        for (String[] key : namesWithSpecs(m.group(1))) {
            int index = variableIndex(document, key[0]);
            String direction = key[1] == null ? "A" : key[1].toUpperCase(Locale.ROOT);
            if (index < 0 || !direction.matches("[AD]")) {
                return false;
            }
            Comparator<List<OBS>> byKey = Comparator.comparing(row -> row.get(index));
            byKey = direction.equals("D") ? byKey.reversed() : byKey;
            order = order == null ? byKey : order.thenComparing(byKey);
        }
        if (order == null) {
            return false;
        }
        document.getCacheMgr().rows().sort(order);
        return true;
    }

    /** OMS … OUTFILE='path' …: the tables of the procedures up to OMSEND go to that file. */
    private boolean oms(String command) {
        Matcher m = OUTFILE.matcher(command);
        if (!m.find()) {
            return false;
        }
        omsPath = m.group(1) != null ? m.group(1) : m.group(2);
        omsTables = new StringBuilder();
        return true;
    }

    private boolean omsEnd() {
        if (omsPath != null) {
            try {
                Files.writeString(Path.of(omsPath), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<outputTree>\n"
                        + omsTables + "</outputTree>\n");
            } catch (IOException e) {
                return false;
            } finally {
                omsPath = null;
                omsTables = null;
            }
        }
        return true;
    }

    /** FREQUENCIES VARIABLES=v … /FORMAT=NOTABLE|LIMIT(n) /NTILES=n /STATISTICS=…; other subcommands are accepted. */
    private boolean frequencies(String rest) {
        String[] parts = rest.split("/");
        List<FrequencyTables.Column> columns = new ArrayList<>();
        for (String name : parts[0].trim().replaceFirst("(?i)^VARIABLES\\s*=", "").trim().split("[\\s,]+")) {
            FrequencyTables.Column column = name.isEmpty() ? null : column(name);
            if (column == null) {
                return false;
            }
            columns.add(column);
        }
        Set<String> statistics = new HashSet<>();
        int ntiles = 0;
        long limit = Long.MAX_VALUE;
        for (int i = 1; i < parts.length; i++) {
            String[] subcommand = parts[i].trim().toUpperCase(Locale.ROOT).split("\\s*=\\s*", 2);
            String value = subcommand.length > 1 ? subcommand[1].trim() : "";
            Matcher limitMatch = Pattern.compile("LIMIT\\s*\\(\\s*(\\d+)\\s*\\)").matcher(value);
            if (subcommand[0].equals("FORMAT") && value.contains("NOTABLE")) {
                limit = -1;
            } else if (subcommand[0].equals("FORMAT") && limitMatch.find()) {
                limit = Long.parseLong(limitMatch.group(1));
            } else if (subcommand[0].equals("NTILES") && value.matches("\\d+")) {
                ntiles = Integer.parseInt(value);
            } else if (subcommand[0].equals("STATISTICS")) {
                statistics.addAll(List.of(value.split("\\s+")));
            }
        }
        String tables = new FrequencyTables(statistics, ntiles, limit).write(columns);
        if (omsTables != null) {
            omsTables.append(tables);
        }
        temporary = false;
        temporaryVariables.clear();
        return true;
    }

    /**
     * After TEMPORARY only: RECODE v (in=out)… INTO w makes a new numeric variable w, kept here until
     * the next procedure ends. in is MISSING, SYSMIS, ELSE, a value or "a THRU b" (LO, HI allowed);
     * out is COPY, SYSMIS or a value; the first pair that matches a case decides, none gives SYSMIS.
     */
    private boolean recode(String rest) {
        Matcher m = Pattern.compile("(\\S+)\\s+(.*)\\s+INTO\\s+(\\S+)", FLAGS).matcher(rest.trim());
        if (!temporary || !m.matches() || column(m.group(3)) != null) {
            return false;
        }
        FrequencyTables.Column source = column(m.group(1));
        if (source == null || source.variable().getType() != 0) {
            return false;
        }
        List<RecodePair> pairs = new ArrayList<>();
        Matcher spec = Pattern.compile("\\(([^()]*)\\)").matcher(m.group(2));
        while (spec.find()) {
            RecodePair pair = RecodePair.parse(spec.group(1));
            if (pair == null) {
                return false;
            }
            pairs.add(pair);
        }
        DataVariable variable = (DataVariable) source.variable();
        List<OBS> values = new ArrayList<>();
        for (OBS cell : source.values()) {
            OBS result = new OBS(OBS.SYSMIS);
            boolean missing = variable.isMissing(cell);
            for (RecodePair pair : pairs) {
                if (pair.matches(cell, missing)) {
                    result = new OBS(pair.out().equals("COPY") ? cell.getNum() : pair.out().equals("SYSMIS") ? OBS.SYSMIS : pair.value());
                    break;
                }
            }
            values.add(result);
        }
        temporaryVariables.put(m.group(3).toUpperCase(Locale.ROOT),
                new FrequencyTables.Column(new DataVariable((short) 0, m.group(3)), values));
        return true;
    }

    /** One (in=out) pair of RECODE: in is MISSING, SYSMIS, ELSE or RANGE (low to high); out COPY, SYSMIS or VALUE (value). */
    private record RecodePair(String in, double low, double high, String out, double value) {

        static RecodePair parse(String text) {
            String[] inOut = text.trim().toUpperCase(Locale.ROOT).split("\\s*=\\s*");
            if (inOut.length != 2) {
                return null;
            }
            try {
                String out = inOut[1].matches("COPY|SYSMIS") ? inOut[1] : "VALUE";
                double value = out.equals("VALUE") ? Double.parseDouble(inOut[1]) : 0;
                if (inOut[0].matches("MISSING|SYSMIS|ELSE")) {
                    return new RecodePair(inOut[0], 0, 0, out, value);
                }
                String[] range = inOut[0].split("\\s+THRU\\s+");
                return new RecodePair("RANGE", bound(range[0]), bound(range[range.length - 1]), out, value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        private static double bound(String text) {
            return text.matches("LO(WEST)?") ? Double.NEGATIVE_INFINITY
                    : text.matches("HI(GHEST)?") ? Double.POSITIVE_INFINITY : Double.parseDouble(text);
        }

        boolean matches(OBS cell, boolean missing) {
            switch (in) {
            case "MISSING": return missing;
            case "SYSMIS": return cell.isEmpty();
            case "ELSE": return true;
            default: return !cell.isEmpty() && cell.getNum() >= low && cell.getNum() <= high;
            }
        }
    }

    /** FORMATS a b (F8.2) …: all names checked before any is changed. */
    private boolean formats(String rest) {
        List<String[]> items = namesWithSpecs(rest);
        for (String[] item : items) {
            if (changeable(item[0]) == null || item[1] == null || OutputTableCells.getSPSSFormat(item[1]) == null) {
                return false;
            }
        }
        for (String[] item : items) {
            changeable(item[0]).setFormat(OutputTableCells.getSPSSFormat(item[1]));
        }
        return !items.isEmpty();
    }

    /** VARIABLE LEVEL a b (NOMINAL|ORDINAL|SCALE) …: all names checked before any is changed. */
    private boolean variableLevel(String rest) {
        Matcher m = Pattern.compile("LEVEL\\s+(.*)", FLAGS).matcher(rest);
        List<String[]> items = m.matches() ? namesWithSpecs(m.group(1)) : List.of();
        for (String[] item : items) {
            if (changeable(item[0]) == null || item[1] == null || !item[1].toUpperCase(Locale.ROOT).matches("NOMINAL|ORDINAL|SCALE")) {
                return false;
            }
        }
        for (String[] item : items) {
            changeable(item[0]).setMeasurementLevel(MeasurementLevel.valueOf(item[1].toLowerCase(Locale.ROOT)));
        }
        return !items.isEmpty();
    }

    /**
     * The variable that FORMATS and VARIABLE LEVEL may change: after TEMPORARY only a temporary one
     * (a change to the dataset's would outlast the procedure), else one of the active dataset.
     */
    private ISpssVariable changeable(String name) {
        FrequencyTables.Column column = temporary ? temporaryVariables.get(name.toUpperCase(Locale.ROOT)) : column(name);
        return column == null ? null : column.variable();
    }

    /** A temporary variable or one of the active dataset, with its cells; null when there is none of that name. */
    private FrequencyTables.Column column(String name) {
        FrequencyTables.Column column = temporaryVariables.get(name.toUpperCase(Locale.ROOT));
        DataDocument document = activeDocument();
        int index = document == null ? -1 : variableIndex(document, name);
        if (column != null || index < 0) {
            return column;
        }
        List<OBS> values = new ArrayList<>();
        for (List<OBS> row : document.getCacheMgr().rows()) {
            values.add(row.get(index));
        }
        return new FrequencyTables.Column(document.getVariable(index), values);
    }

    private static DataDocument activeDocument() {
        DataMgr dataMgr = DataMgr.getDataMgr();
        return (DataDocument) dataMgr.findDataDocument(dataMgr.getActiveBackendDocumentId());
    }

    /** The index of the variable of that name (in any case); -1 when there is none. */
    private static int variableIndex(DataDocument document, String name) {
        for (int i = 0; i < document.columnCount(); i++) {
            if (document.getVariable(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** "a b (x) c" as [a, x], [b, x], [c, null]: a spec in parentheses applies to the names before it. */
    private static List<String[]> namesWithSpecs(String text) {
        List<String[]> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Matcher m = NAME_OR_SPEC.matcher(text);
        while (m.find()) {
            if (m.group(1) == null) {
                names.add(m.group());
                continue;
            }
            for (String name : names) {
                items.add(new String[] {name, m.group(1).trim()});
            }
            names.clear();
        }
        for (String name : names) {
            items.add(new String[] {name, null});
        }
        return items;
    }
}
