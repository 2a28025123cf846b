/*
 * Turns a log holding one JSON object per line into two CSV reports. The paths come from
 * command-line options or from prompts. The four-path constructor reads the JSON config into
 * Config and keeps only lines that pass every Filter. It writes the chosen fields as CSV rows,
 * replacing a user-agent value with its operating system name. aggregate then rereads that CSV and
 * counts rows per combination of Y values and X value in a TreeMap ordered by
 * AggregatedField.compareTo. It writes a pivot table with one row per Y combination and one column
 * per X value, so the first CSV must be fully written and closed before aggregate runs.
 */
package com.ixvoza.application.logging.script;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVWriter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvoza.application.script.Script;
import com.ixvoza.application.util.Lists;

import gems.cli.CliActuators;
import gems.cli.CliOption;
import gems.cli.CliOptionType;
import gems.cli.CliOptions;
import gems.cli.CliParserImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.uadetector.ReadableUserAgent;
import net.sf.uadetector.UserAgentStringParser;
import net.sf.uadetector.service.UADetectorServiceFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
  This script generates an aggregated csv file report configurable with a json file specified with the related option.
  Usage example: './ulf-processor.sh -i resources/test/test-ulf-log.txt -c resources/test/test-ulf-config.json -o tmp-ulf-output.csv -a tmp-ulf-aggregated-output.csv'<br/>
 */
public class UlfProcessor extends Script
{
    /**
     * Input key whose value is replaced by an operating system name; it is matched against
     * fieldsToOutput entries by exact equality.
     */
    private static final String REQUEST_IN_HEADER_USER_AGENT = "request-in-header-user-agent";
    private static final Logger log = LoggerFactory.getLogger(UlfProcessor.class);
    private static final CliOption OPTION_INPUT_PATH = new CliOption("i", CliOptionType.SINGLE);
    private static final CliOption OPTION_CONFIG_PATH = new CliOption("c", CliOptionType.SINGLE);
    private static final CliOption OPTION_OUTPUT_PATH = new CliOption("o", CliOptionType.SINGLE);
    private static final CliOption OPTION_AGGREGATED_OUTPUT_PATH = new CliOption("a", CliOptionType.SINGLE);
    /**
     * Holds the four options, added in the static block below, that the command-line parser in
     * init recognises.
     */
    private static final CliOptions OPTIONS = new CliOptions();

    static
    {
        OPTIONS.add(OPTION_INPUT_PATH);
        OPTIONS.add(OPTION_CONFIG_PATH);
        OPTIONS.add(OPTION_OUTPUT_PATH);
        OPTIONS.add(OPTION_AGGREGATED_OUTPUT_PATH);
    }

    /**
     * Builds the usage text and prints it to standard output. It is shown when interactive mode
     * starts and again when gathering the parameters leaves errors set.
     */
    private void printGuide()
    {
        String guide = "";
        guide += "This script generates an aggregated csv file report configurable with a json file specified with the related option.\n";
        guide += "---------------------------------------------------------------------------------------------------------------------------------\n";
        guide += "Parameters:\n";
        guide += "-i input path\n";
        guide += "-c config path\n";
        guide += "-o output_path/filename\n";
        guide += "-a aggregated output path/filename\n";
        guide += "Usage example: ./ulf-processor.sh -i resources/test/test-ulf-log.txt -c resources/test/test-ulf-config.json -o tmp-ulf-output.csv -a tmp-ulf-aggregated-output.csv \n";
        guide += "---------------------------------------------------------------------------------------------------------------------------------\n";

        System.out.println(guide);

    }

    /**
     * The instance is not kept; the reports are written as a side effect of construction.
     */
    public static void main(String[] args)
    {

        new UlfProcessor(args);
    }

    public UlfProcessor(String[] args)
    {
        super();
        // The first argument is dropped before the rest go to setup, so args must hold at least
        // one element; with an empty array copyOfRange throws, because its start would exceed its
        // end.
        setup(Arrays.copyOfRange(args, 1, args.length));
    }

    /**
     * Gathers the four paths by prompting on reader when no arguments are given, or from the
     * parsed options otherwise. It then builds a four-path instance that does the processing.
     * Checked I/O failures are rethrown unchecked, and a missing file adds the working directory
     * to the message.
     */
    @Override
    protected void init(String[] args, BufferedReader reader)
    {
        String inputPath;
        String configPath;
        String outputPath;
        String aggregatedOutputPath;

        if (args == null || args.length == 0)
        {
            // interactive mode
            printGuide();
            System.out.println("Interactive mode");
            System.out.println("----------------");

            inputPath = getInteractiveParameter("input path", reader, null);
            configPath = getInteractiveParameter("config path", reader, null);
            outputPath = getInteractiveParameter("output path", reader, null);
            aggregatedOutputPath = getInteractiveParameter("aggregated output path", reader, null);
        }
        else
        {
            // command line mode

            CliActuators actuators = new CliParserImpl("-", "--").parse(args, OPTIONS);

            inputPath = getParameterFromActuator(actuators, OPTION_INPUT_PATH, null);
            configPath = getParameterFromActuator(actuators, OPTION_CONFIG_PATH, null);
            outputPath = getParameterFromActuator(actuators, OPTION_OUTPUT_PATH, null);
            aggregatedOutputPath = getParameterFromActuator(actuators, OPTION_AGGREGATED_OUTPUT_PATH, null);
        }

        // errors comes from the base class; when it is set after gathering, the guide is shown
        // again and no file is opened.
        if (errors)
        {
            printGuide();
            return;
        }

        try
        {
            // The new instance reads and writes everything inside its constructor and is discarded
            // afterwards.
            new UlfProcessor(inputPath, configPath, outputPath, aggregatedOutputPath);
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException("File not found in the path spacified, base dir:'" + System.getProperty("user.dir") + "'",
                    e);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Generic IO Exception", e);
        }
    }

    /**
     * Runs both passes in order: it filters and projects the log into outputPath, closes that
     * file, then aggregates from it. Every reader and writer is closed in a finally block, so a
     * parse failure does not leave a handle open.
     */
    public UlfProcessor(String inputPath, String configPath, String outputPath, String aggregatedOutputPath)
            throws FileNotFoundException, IOException
    {
        Gson gson = new Gson();
        FileReader configReader = new FileReader(configPath);
        Config config;
        try
        {
            // Gson fills Config's fields from JSON keys of the same name, for example
            // fieldsToOutput, filters, outputHeaders, fieldToAggregateX and fieldsToAggregateY.
            config = gson.fromJson(configReader, Config.class);
        }
        finally
        {
            configReader.close();
        }

        BufferedReader reader = new BufferedReader(new FileReader(inputPath));
        CSVWriter writer = null;
        try
        {
            writer = new CSVWriter(new FileWriter(outputPath));

            String line;
            // TypeToken captures the generic type, so Gson builds a Map of String to String for
            // each line rather than a raw map.
            Type mapType = new TypeToken<Map<String, String>>()
            {
            }.getType();

            // The header row holds the configured field names in output order; aggregate skips
            // this first line when the same flag is set.
            if (config.isOutputHeaders())
            {
                List<String> headings = Lists.newArrayList();
                for (String field : config.fieldsToOutput)
                {
                    headings.add(StringUtils.defaultString(field));
                }
                writer.writeNext(headings.toArray(new String[headings.size()]));
            }

            // Each input line is parsed on its own as one JSON object whose values are read as
            // strings.
            lines: while ((line = reader.readLine()) != null)
            {
                Map<String, String> map = gson.fromJson(line, mapType);

                // A line is kept only when every filter matches exactly and case-sensitively.
                // StringUtils.equals treats two nulls as equal, so a filter without a value keeps
                // lines that lack the field. A filter on status with value 200 drops a line whose
                // status is 404. getFilters must not return null, because the loop dereferences
                // it.
                for (Filter filter : config.getFilters())
                {
                    String value = map.get(filter.getField());
                    if (!StringUtils.equals(filter.getValue(), value))
                    {
                        continue lines;
                    }
                }
                // Columns follow fieldsToOutput order, and absent keys become empty strings, so
                // every row has the same width.
                List<String> valuesToOutput = Lists.newArrayList();
                for (String field : config.fieldsToOutput)
                {
                    String value = map.get(field);
                    // The output column holds the detected operating system name, not the raw
                    // user-agent string. A line without a user agent keeps the column empty.
                    if (REQUEST_IN_HEADER_USER_AGENT.equals(field) && value != null)
                    {
                        value = getOperatingSystem(value);
                    }
                    valuesToOutput.add(StringUtils.defaultString(value));
                }

                writer.writeNext(valuesToOutput.toArray(new String[valuesToOutput.size()]));
            }
        }
        finally
        {
            // The writer must be closed before aggregate reads the same file, or unflushed rows
            // would be missing. Both are closed also when a line fails.
            if (writer != null)
            {
                writer.close();
            }
            reader.close();
        }

        // aggregate now
        aggregate(outputPath, config, aggregatedOutputPath);
    }

    /**
     * Builds the pivot in three steps. It counts each combination of Y values and X value over the
     * CSV rows, then regroups the counts by Y values into lists indexed by X position. Finally it
     * writes a header and one row per Y combination.
     */
    private void aggregate(String outputPath, Config config, String aggregatedOutputPath) throws FileNotFoundException, IOException
    {
        BufferedReader reader;
        String line;

        reader = new BufferedReader(new FileReader(new File(outputPath)));
        // i counts physical lines, so the first one can be skipped as the header row.
        int i = 0;
        // TreeMap matches keys by compareTo, which tells apart keys whose "y1:y2|x" text is equal
        // ignoring case or through values holding ':' or '|'.
        Map<AggregatedField, Integer> map = new TreeMap<AggregatedField, Integer>();
        try
        {
            while ((line = reader.readLine()) != null)
            {
                i++;
                if (i == 1 && config.isOutputHeaders())
                {
                    continue;
                }

                AggregatedField aggregateField = new AggregatedField();

                if (!StringUtils.startsWith(line, "#"))
                {
                    for (String field : config.getFieldsToAggregateY())
                    {
                        // The line is re-parsed as CSV for every field looked up.
                        // A user-agent column already holds the operating system name written by
                        // the first pass.
                        aggregateField.addY(getValueFromLine(config, line, field));
                    }

                    // X is looked up the same way as the Y values; if the X field is not in
                    // fieldsToOutput every row gets an empty X, and all counts fall into one
                    // column.
                    String value = getValueFromLine(config, line, config.getFieldToAggregateX());

                    aggregateField.setX(value);
                }

                // Counting relies on compareTo: keys with the same Y values and X value land on
                // the same TreeMap entry, so three rows of Linux with 200 give the count 3.
                if (map.get(aggregateField) != null)
                {
                    int oldVal = map.get(aggregateField);
                    map.put(aggregateField, oldVal + 1);
                    if (log.isTraceEnabled())
                    {
                        log.trace(aggregateField + " | " + map.get(aggregateField));
                    }

                }
                else
                {
                    map.put(aggregateField, 1);
                    if (log.isTraceEnabled())
                    {
                        log.trace(aggregateField + " | " + map.get(aggregateField));
                    }
                }

            }
        }
        finally
        {
            reader.close();
        }

        // resultMap keys hold only the Y values, so every X variant of one Y combination shares an
        // entry. valuesForX lists each X value once, in the order first met while walking map in
        // sorted order, and its index is the column of each count.
        Map<AggregatedField, List<Integer>> resultMap = new TreeMap<AggregatedField, List<Integer>>();
        List<String> valuesForX = new ArrayList<String>();

        // prints the aggregated counts
        for (AggregatedField af : map.keySet())
        {
            if (log.isDebugEnabled())
            {
                log.debug(af + " | " + map.get(af));
            }
        }

        System.out.println();

        // refit the map
        for (AggregatedField af : map.keySet())
        {
            // Example with keys in order Linux|200=3, Linux|404=1, Windows|200=2. Linux|200 is a
            // new Y and a new X, giving [3] and valuesForX [200]. Linux|404 finds Linux with a new
            // X, so the list is padded to [3,0], set to [3,1], and valuesForX becomes [200,404].
            // Windows|200 is a new Y with a known X at index 0, giving [2].
            String currentXField = af.xField;
            int indexOfFieldInValuesForX = valuesForX.indexOf(currentXField);

            List<Integer> countList;

            if (resultMap.get(af.getYOnly()) != null)
            {
                countList = resultMap.get(af.getYOnly());
                // For a known X, zeros are added until its index exists, then the count is set
                // there; columns this Y never had stay 0.
                if (indexOfFieldInValuesForX >= 0)
                {
                    // if already exist(situation a)
                    for (int t = countList.size(); t < indexOfFieldInValuesForX + 1; t++)
                    {
                        countList.add(0);
                    }
                    countList.set(indexOfFieldInValuesForX, map.get(af));
                }
                else
                {
                    // if not exist(situation b)
                    for (int t = countList.size(); t < valuesForX.size() + 1; t++)
                    {
                        countList.add(0);
                    }
                    // A new X takes the next column, index valuesForX.size(), and is appended to
                    // valuesForX only after its count is placed.
                    countList.set(valuesForX.size(), map.get(af));
                    valuesForX.add(af.xField);
                }
            }
            else
            {
                // First key for this Y combination: the list starts empty and is filled the same
                // way, with zeros before the count's column.
                countList = new ArrayList<Integer>();
                if (indexOfFieldInValuesForX >= 0)
                {
                    // if already exist(situation a)
                    for (int t = countList.size(); t < indexOfFieldInValuesForX + 1; t++)
                    {
                        countList.add(0);
                    }
                    countList.set(indexOfFieldInValuesForX, map.get(af));
                }
                else
                {   // if not exist(situation b)
                    for (int t = countList.size(); t < valuesForX.size(); t++)
                    {
                        countList.add(0);
                    }
                    // The padding already reaches valuesForX.size(), so add places the count at
                    // the new column.
                    countList.add(map.get(af));
                    valuesForX.add(af.xField);
                }
            }
            // For a known Y this puts back the same list object; for a new Y it stores the list.
            // The Y-only key shares af's yList rather than copying it.
            resultMap.put(af.getYOnly(), countList);
            if (log.isTraceEnabled())
            {
                log.trace("Gradual header:" + valuesForX);
                log.trace(af.getYOnly() + " | " + countList);
            }

        }

        if (log.isDebugEnabled())
        {
            log.debug("Final report");
            log.debug("Header:" + valuesForX);
        }

        CSVWriter writer = new CSVWriter(new FileWriter(aggregatedOutputPath));

        try
        {
            List<String> headers = Lists.newArrayList();
            // The header starts with one empty cell per Y field, so the X values sit above their
            // count columns; with Y [os] and X [200,404] it reads ,200,404.
            for (int column = 0; column < config.fieldsToAggregateY.size(); column++)
            {
                headers.add("");
            }

            for (String field : valuesForX)
            {
                headers.add(field);
            }

            writer.writeNext(headers.toArray(new String[headers.size()]));

            for (AggregatedField af : resultMap.keySet())
            {

                if (log.isDebugEnabled())
                {
                    log.debug(af + " | " + resultMap.get(af));
                }
                List<String> fields = Lists.newArrayList();
                for (String s : af.yList)
                {
                    fields.add(s);
                }
                for (Integer c : resultMap.get(af))
                {
                    fields.add(Integer.toString(c));
                }

                // A count list ends at the last X column this Y was seen in, so trailing columns
                // are filled with 0; Windows [2] becomes 2,0 when there are two X values.
                int emptySpaces = valuesForX.size() - resultMap.get(af).size();
                for(int c=0; c<emptySpaces; c++){
                    fields.add("0");
                }
            
                // The array is sized to the Y count plus the X count, which equals the size of
                // fields, so toArray fills it with no trailing nulls.
                writer.writeNext(fields.toArray(new String[af.yList.size() + valuesForX.size()]));
            }
        }
        finally
        {
            writer.close();
        }

    }

    /**
     * Maps a raw user-agent string to the operating system name reported by UADetector's
     * resource-module parser; the parser is obtained again on every call.
     */
    private String getOperatingSystem(String userAgent)
    {
        UserAgentStringParser parser = UADetectorServiceFactory.getResourceModuleParser();
        ReadableUserAgent agent = parser.parse(userAgent);
        return agent.getOperatingSystem().getName();
    }

    /**
     * Returns the value of field from one output CSV row by its position in fieldsToOutput, which
     * is the column order the first pass wrote. A field not in that list yields an empty string.
     */
    protected String getValueFromLine(Config config, String line, String field) throws IOException
    {
        String[] values = new CSVParser().parseLine(line);

        String value;
        int index = config.fieldsToOutput.indexOf(field);
        if (index >= 0)
        {
            value = values[index];
        }
        else
        {
            value = "";
        }
        return value;
    }

    /**
     * Key for one combination of Y values and, optionally, an X value. With X set it is a count
     * key, and getYOnly gives the row key without X. equals and hashCode compare the list and X
     * directly, while the TreeMaps use only compareTo.
     */
    public static class AggregatedField implements Comparable<AggregatedField>
    {
        private static final String separator = ":";
        private List<String> yList;
        private String xField;

        public void addY(String field)
        {
            // yList is created on the first addY, so a key that never receives a Y value keeps it
            // null.
            if (yList == null)
            {
                yList = new ArrayList<String>();
            }
            yList.add(field);
        }

        public void setX(String field)
        {
            xField = field;
        }

        public AggregatedField getYOnly()
        {
            // The result shares this key's yList and leaves xField null, so its text is just the
            // joined Y values, such as Linux:GET.
            AggregatedField af = new AggregatedField();
            af.yList = yList;
            return af;
        }

        @Override
        public String toString()
        {
            // The text is the Y values joined with ':' and, when X is set, '|' plus X, such as
            // Linux:GET|200.
            if (xField != null)
                return StringUtils.join(yList, separator) + "|" + xField;
            return StringUtils.join(yList, separator);
        }

        @Override
        public int hashCode()
        {
            // HashCodeBuilder requires both seeds to be odd, and 9 and 15 are; the hash covers the
            // same two fields that equals compares.
            return new HashCodeBuilder(9, 15).append(yList).append(xField).toHashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (obj == this)
            {
                return true;
            }
            if (!(obj instanceof AggregatedField))
            {
                return false;
            }

            AggregatedField rhs = (AggregatedField) obj;
            return new EqualsBuilder().append(yList, rhs.yList).append(xField, rhs.xField).isEquals();
        }

        @Override
        public int compareTo(AggregatedField aggregatedField)
        {

            // Ordering is case-insensitive on the text form, and it decides both row order and
            // which keys TreeMap treats as equal. Keys with the same text but other values are
            // ordered by case, then by their Y values one by one.
            int result = this.toString().compareToIgnoreCase(aggregatedField.toString());
            if (result == 0)
            {
                result = this.toString().compareTo(aggregatedField.toString());
            }
            for (int k = 0; result == 0 && k < Math.min(yList.size(), aggregatedField.yList.size()); k++)
            {
                result = yList.get(k).compareTo(aggregatedField.yList.get(k));
            }
            // When all shared Y positions tie, the shorter Y list sorts first.
            return result == 0 ? yList.size() - aggregatedField.yList.size() : result;
        }

    }

    /**
     * Gson fills this from the JSON config file. fieldsToOutput sets both the output column order
     * and the lookup used by getValueFromLine, so the X and Y fields yield values only when they
     * are listed there.
     */
    public static class Config
    {
        private List<Filter> filters;
        /**
         * When true, a header row is written in the first pass and its first line is skipped again
         * when aggregating.
         */
        private boolean outputHeaders = false;
        private List<String> fieldsToOutput;
        private String fieldToAggregateX;
        private List<String> fieldsToAggregateY;

        public List<Filter> getFilters()
        {
            return filters;
        }

        public void setFilters(List<Filter> filters)
        {
            this.filters = filters;
        }

        public boolean isOutputHeaders()
        {
            return outputHeaders;
        }

        public void setOutputHeaders(boolean outputHeaders)
        {
            this.outputHeaders = outputHeaders;
        }

        public List<String> getFieldsToOutput()
        {
            return fieldsToOutput;
        }

        public void setFieldsToOutput(List<String> fieldsToOutput)
        {
            this.fieldsToOutput = fieldsToOutput;
        }

        public String getFieldToAggregateX()
        {
            return fieldToAggregateX;
        }

        public void setFieldToAggregateX(String fieldToAggregateX)
        {
            this.fieldToAggregateX = fieldToAggregateX;
        }

        public List<String> getFieldsToAggregateY()
        {
            return fieldsToAggregateY;
        }

        public void setFieldsToAggregateY(List<String> fieldsToAggregateY)
        {
            this.fieldsToAggregateY = fieldsToAggregateY;
        }

    }

    /**
     * One equality condition on a key of the parsed JSON line; a line is written only when all
     * filters match.
     */
    public static class Filter
    {
        private String field;
        private String value;

        public String getField()
        {
            return field;
        }

        public void setField(String field)
        {
            this.field = field;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

    }

}
