/*
 * Turns a statistics output XML file for one variable into a VariableInfoModel. The file is parsed
 * as a DOM tree; its "Statistics" pivot table fills a static Variable with descriptive cells, and
 * its "Frequencies" pivot table adds one bar per category. ComputeAnyDerivedFields then adds the
 * interquartile range and the variable's label, measurement level and format from the dictionary
 * variable. CreateVariableInfo copies all of it into SummaryStats, FrequencyCounts and histogram
 * and box-plot JSON. The static fields varOne, currentValidN and currentVariance carry state
 * between these steps, so the Statistics table must be read before the Frequencies table, and one
 * parse must finish before the next starts.
 */
package webservices.models;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.spss.java_client.core.common.ComponentState;
import com.spss.java_client.core.documents.data.IDataDocument;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;
import com.spss.java_client.core.documents.data.dictionary.MeasurementLevel;
import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;
import com.spss.java_client.core.documents.output.chart.graphservice.ChartDataUtil;
import com.spss.java_client.core.documents.output.modify.OutputTableCells;
import com.spss.shared.core_tools.format.CellValueFormatter;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VariableInfoModel {
	
	private String name = "";
	private String label = "";
	private String measurementLevel = "";
	private FormatModel format = null;
	private SummaryStats summaryStats = null;
	private FrequencyCounts frequencies = null;
	/**
	 * binData and boxPlotData stay null unless setCountAndFreq runs, which happens only when the
	 * Frequencies table produced valid bars.
	 */
	private JSONArray binData = null;
	private JSONObject boxPlotData = null;
	private String dateFormat = null;
	
	public VariableInfoModel() {
	}
	
	/**
	 * Name, label and measurement level are always written, even when empty. The format, stats and
	 * frequency blocks appear only when they were set. Chart data is never written here.
	 */
	public void OutputText(StringWriter sw) throws IOException {
		
		sw.write("name: " + name + "\n");
		sw.write("label: " + label + "\n");
		sw.write("measurementlevel: " + measurementLevel + "\n");
		if (format != null) {
			sw.write("format: \n");
			format.OutputText(sw);
		}
		if (summaryStats != null) {
			sw.write("stats: \n");
			summaryStats.OutputText(sw);
		}
		if (frequencies != null) {
			sw.write("frequencies: \n");
			frequencies.OutputText(sw);
		}
	}
	
	public String getName() {
		return name;
	}
	public void setName(String n) {
		name = n;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String l) {
		label = l;
	}
	public String getMeasurementLevel() {
		return measurementLevel;
	}
	public void setMeasurementLevel(String ml) {
		measurementLevel = ml;
	}
	public FormatModel getFormat() {
		return format;
	}
	public void setFormat(FormatModel f) {
		format = f;
	}
	public SummaryStats getSummaryStats() {
		return summaryStats;
	}
	public void setSummaryStats(SummaryStats s) {
		summaryStats = s;
	}
	public FrequencyCounts getFrequencies() {
		return frequencies;
	}
	public void setFrequencies(FrequencyCounts fc) {
		frequencies = fc;
	}

    /**
     * valArray and freqArray are parallel: index i holds a category value and its count. A
     * histogram is built only for SCALE variables, while a box plot is built for every non-string
     * variable, so NOMINAL and ORDINAL variables get only the box plot.
     */
    public void setCountAndFreq(Double[] valArray, Double[] freqArray, SPSS_Format varInfofmt) {
    	
       	// For string type, histogram shouldn't be produced
    	if (getFormat().getType() != "A") {
    		// Measurement level here is the MeasurementLvl constant name set by
    		// CreateVariableInfo, such as "SCALE" or "NOMINAL".
    		if (getMeasurementLevel().equals("SCALE")) {
    			binData = ChartDataUtil.getHistogramData(valArray, freqArray, null);
    		}
    		boxPlotData = ChartDataUtil.getBoxPlotData(getName(), valArray, freqArray);
    	}
    }
    
	public String    getDateFormat() { return dateFormat; }
	public JSONArray getBinData()    { return binData; }
	public JSONObject getBoxPlotData() { return boxPlotData; }

    /**
     * Entry point for a variable that has both a Statistics and a Frequencies pivot table in one
     * oxml file. It returns null when parsing fails with a configuration, SAX or I/O exception.
     * The stack trace is printed and nothing is rethrown.
     */
    public static VariableInfoModel parseOneVarOxml(ISpssVariable var, IDataDocument dataDoc, File oxml)	{
		
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		DocumentBuilder docBuilder;
		Document doc = null;
		VariableInfoModel vim=null;
		
		// Without this reset, a Variable left by an earlier parse could leak into this one if the
		// file has no Statistics table.
		varOne = null;  // Reset static Variable used by Descriptive Statistics parsing code
		try {
			// Do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences(false);
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.parse(oxml);
			
		    // Each pivotTable is routed by its subType attribute. Tables of any other subType are
		    // ignored.
		    NodeList listPT = doc.getElementsByTagName("pivotTable");
			for (int s = 0; s < listPT.getLength(); s++) {
				Node pt = listPT.item(s);
	            NamedNodeMap ptattributes = listPT.item(s).getAttributes();
	            for(int cnti = 0; cnti < ptattributes.getLength(); cnti++) {
	            	Node subType = ptattributes.item(cnti);
	            	// Only the first subType attribute is used; the break stops the attribute scan
	            	// once it is found.
	            	if (subType.getNodeName().compareTo("subType")==0)	{
	            		String subTypeValue = subType.getNodeValue();
	            		// GetGraphingStats reads varOne.name and varOne's valid N, so a Statistics
	            		// table must come before the Frequencies table in document order.
	            		if (subTypeValue.compareTo("Statistics")==0)	{
			   				GetDescriptiveVarStats(pt);
			   			} else if (subTypeValue.compareTo("Frequencies")==0) {
			   				// Get the variable bar cells
			   				GetGraphingStats(pt,varOne.name);
			   			}
	            		break;
	            	}
				}
			}
			// This step adds the IQR and the dictionary label, measurement level and format, and
			// it must run before the model is built, which reads those fields.
			varOne = ComputeAnyDerivedFields(var, varOne);
			vim = CreateVariableInfoModel(); 
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vim;
	}
    
    /**
     * Reads only Frequencies tables whose varName matches varName. It does not reset varOne: it
     * adds bars to the Variable left by the previous Statistics parse, whose valid N
     * GetGraphingStats needs. Failures are printed, traced, and yield null.
     */
    public static VariableInfoModel parseOneVarFrequenciesOxml(String varName, File oxml)	{
		
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		DocumentBuilder docBuilder;
		Document doc = null;
		VariableInfoModel vim=null;
		
		try {
			// Do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences(false);
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.parse(oxml);
			
		    NodeList listPT = doc.getElementsByTagName("pivotTable");
			for (int s = 0; s < listPT.getLength(); s++) {
				Node pt = listPT.item(s);
	            NamedNodeMap ptattributes = listPT.item(s).getAttributes();
	            for(int cnti = 0; cnti < ptattributes.getLength(); cnti++) {
	            	Node subType = ptattributes.item(cnti);
	            	if (subType.getNodeName().compareTo("subType")==0)	{
	            		String subTypeValue = subType.getNodeValue();
	            		// Statistics tables are skipped here, so the descriptive values in the
	            		// result are the ones already held in varOne.
	            		if (subTypeValue.compareTo("Frequencies")==0) {
	            			// Get the variable bar cells
	            			GetGraphingStats(pt,varName);
	            		}
	            		break;
	            	}
				}
	            
			}
			// The model is built from varOne, so its summary statistics come from whichever
			// Statistics table was parsed last.
			vim = CreateVariableInfoModel(); 
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			ComponentState.trace1("VariableInfoModel.parseOneVarFrequenciesOxml ParserConfigurationException e\n" + e.toString(), 0x04000000);
		} catch (SAXException e) {
			e.printStackTrace();
			ComponentState.trace1("VariableInfoModel.parseOneVarFrequenciesOxml SAXException e\n" + e.toString(), 0x04000000);
		} catch (IOException e) {
			e.printStackTrace();
			ComponentState.trace1("VariableInfoModel.parseOneVarFrequenciesOxml IOException e\n" + e.toString(), 0x04000000);
		}
		return vim;
	}    
    
	/**
	 * One frequency row: label is the category's display text, value its raw string, valueDbl its
	 * numeric value, and count its frequency.
	 */
	public static class FrequencyCell {
		private String value = null;
		private Double valueDbl = null;
		private String label = null;
		private Long count = null;
		
		FrequencyCell() {
		}
		
		/**
		 * Each part is kept only when its text is non-empty. valueDbl+"" turns a null into "null",
		 * so that part always appears, and count must be non-null. For example, label "Male",
		 * value "1", valueDbl 1.0 and count 5 give "label: Male value: 1 valueDbl: 1.0 count: 5 "
		 * with a trailing space.
		 */
		public String GetOutputText() {
			String s1 = GetOutputString("label: ", label);
			String s2 = GetOutputString("value: ", value);
			String s3 = GetOutputString("valueDbl: ",valueDbl+"");
			String s4 = GetOutputString("count: ",count.toString());
			return ((s1!=null)?s1+" ":"") + ((s2!=null)?s2+" ":"") + ((s3!=null)?s3+" ":"") + ((s4!=null)?s4+" ":"");
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String l) {
			label = l;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String v) {
			value = v;
		}
		public Double getValueDbl() {
			return valueDbl;
		}
		public void setValueDbl(Double vd) {
			valueDbl = vd;
		}
		public Long getCount() {
			return count;
		}
		public void setCount(Long c) {
			count = c;
		}
	}	


	/**
	 * Valid rows are left null for SCALE variables by CreateVariableInfo. Missing rows are set
	 * whenever missing bars exist.
	 */
	public static class FrequencyCounts {
		private FrequencyCell[] valid=null;
		private FrequencyCell[] missing=null;
		
		/**
		 * Rows are numbered from 1 within each list, e.g. "  Valid 1: ..." then "  Valid 2: ...".
		 * A null list writes nothing.
		 */
		public void OutputText(StringWriter sw) throws IOException {
			if (valid!=null) {
				int index = 0;
				for (FrequencyCell fc : valid ) {
				      index++;
			    	  VariableInfoModel.OutputString(sw, "  Valid "+index,": "+fc.GetOutputText()+"\n");
			      }
			}
			if (missing!=null) {
				int index = 0;
				for (FrequencyCell fc : missing ) {
				      index++;
			    	  VariableInfoModel.OutputString(sw, "  Missing "+index,": "+fc.GetOutputText()+"\n");
			      }			
			}
		}
		public FrequencyCell[] getValid() {
			return valid;
		}
		public void setValid(FrequencyCell[] v) {
			valid = v;
		}
		public FrequencyCell[] getMissing() {
			return missing;
		}
		public void setMissing(FrequencyCell[] m) {
			missing = m;
		}
	}
	/**
	 * Counts of valid and missing cases from the N group of the Statistics table.
	 */
	public static class NStats {
		private Long valid;
		private Long missing; 
		public Long getValid() {
			return valid;
		}
		public void setValid(Long v) {
			valid = v;
		}
		public Long getMissing() {
			return missing;
		}
		// missing may be null, so it is passed in as a Double object
		public void setMissing(Double m) {
			// The fractional part is dropped by the cast: 3.0 becomes 3, and 2.9 would become 2.
			if (m == null)
				missing = null;
			else 
				missing = (long)m.doubleValue();
		}
		/**
		 * A null count prints as "null" because the concatenation never yields an empty string.
		 */
		public void OutputText(StringWriter sw) throws IOException {
			VariableInfoModel.OutputString(sw, "  valid: ",valid+"\n");
			VariableInfoModel.OutputString(sw, "  missing: ",missing+"\n");
		}
	}
	/**
	 * The first, second and third quartiles, written as the 25, 50 and 75 percentiles.
	 */
	public static class Percentiles {
		private Double quartile1;
		private Double quartile2;
		private Double quartile3;
		public void OutputText(StringWriter sw) throws IOException {
			VariableInfoModel.OutputString(sw, "  25: ",quartile1+"\n");
			VariableInfoModel.OutputString(sw, "  50: ",quartile2+"\n");
			VariableInfoModel.OutputString(sw, "  75: ",quartile3+"\n");
		}
		public Double getQuartile1() {
			return quartile1;
		}
		public void setQuartile1(Double q1) {
			quartile1 = q1;
		}
		public Double getQuartile2() {
			return quartile2;
		}
		public void setQuartile2(Double q2) {
			quartile2 = q2;
		}
		public Double getQuartile3() {
			return quartile3;
		}
		public void setQuartile3(Double q3) {
			quartile3 = q3;
		}
	}

	/**
	 * Descriptive statistics for one variable. Any field may be null when the output table did not
	 * report that statistic.
	 */
	public static class SummaryStats {
		private NStats nStats;
		private Double mean;
		private Double median;
		private Double mode;
		private Double stddev;
		private Double variance;
		private Double skewness;
		private Double skewnessstderr;
		private Double kurtosis;
		private Double kurtosisstderr;
		private Double range;
		private Double minimum;
		private Double maximum;
		private Percentiles percentiles;
		private Double iqr;
			
		/**
		 * nStats must be set, which CreateVariableInfo always does. Null statistics print as
		 * "null" rather than being skipped, since value+"\n" is never empty. The percentile block
		 * is written only when percentiles were set.
		 */
		public void OutputText(StringWriter sw) throws IOException {
			
			VariableInfoModel.OutputString(sw, " N:"," \n");
			nStats.OutputText(sw);
			VariableInfoModel.OutputString(sw, " mean: ",mean+"\n");
			VariableInfoModel.OutputString(sw, " median: ",median+"\n");
			VariableInfoModel.OutputString(sw, " mode: ",mode+"\n");
			VariableInfoModel.OutputString(sw, " stddev: ",stddev+"\n");
			VariableInfoModel.OutputString(sw, " variance: ",variance+"\n");
			VariableInfoModel.OutputString(sw, " skewness: ",skewness+"\n");
			VariableInfoModel.OutputString(sw, " skewnessstderr: ",skewnessstderr+"\n");
			VariableInfoModel.OutputString(sw, " kurtosis: ",kurtosis+"\n");
			VariableInfoModel.OutputString(sw, " kurtosisstderr: ",kurtosisstderr+"\n");
			VariableInfoModel.OutputString(sw, " range: ",range+"\n");
			VariableInfoModel.OutputString(sw, " minimum: ",minimum+"\n");
			VariableInfoModel.OutputString(sw, " maximum: ",maximum+"\n");
			VariableInfoModel.OutputString(sw, " iqr: ",iqr+"\n");
			if (percentiles!=null) {
				VariableInfoModel.OutputString(sw, " Percentiles:"," \n");
				percentiles.OutputText(sw);
			}
		}
		public NStats getnStats() {
			return nStats;
		}
		public void setnStats(NStats nstats) {
			nStats = nstats;
		}
		public Double getMean() {
			return mean;
		}
		public void setMean(Double m) {
			mean = m;
		}
		public Double getRange() {
			return range;
		}
		public void setRange(Double r) {
			range = r;
		}
		public Double getMinimum() {
			return minimum;
		}
		public void setMinimum(Double m) {
			minimum = m;
		}
		public Double getMaximum() {
			return maximum;
		}
		public void setMaximum(Double m) {
			maximum = m;
		}
		public Percentiles getPercentiles() {
			return percentiles;
		}
		public void setPercentiles(Percentiles p) {
			percentiles = p;
		}
		public Double getMedian() {
			return median;
		}
		public void setMedian(Double m) {
			median = m;
		}
		public Double getMode() {
			return mode;
		}
		public void setMode(Double m) {
			mode = m;
		}
		public Double getStddev() {
			return stddev;
		}
		public void setStddev(Double s) {
			stddev = s;
		}
		public Double getVariance() {
			return variance;
		}
		public void setVariance(Double v) {
			variance = v;
		}
		public Double getSkewness() {
			return skewness;
		}
		public void setSkewness(Double s) {
			skewness = s;
		}
		public Double getSkewnessstderr() {
			return skewnessstderr;
		}
		public void setSkewnessstderr(Double s) {
			skewnessstderr = s;
		}
		public Double getKurtosis() {
			return kurtosis;
		}
		public void setKurtosis(Double k) {
			kurtosis = k;
		}
		public Double getKurtosisstderr() {
			return kurtosisstderr;
		}
		public void setKurtosisstderr(Double k) {
			kurtosisstderr = k;
		}
		public Double getIqr() {
			return iqr;
		}
		public void setIqr(Double i) {
			iqr = i;
		}
	}
	
	/**
	 * The decimals, format type name and width taken from the dictionary variable's format in
	 * ComputeAnyDerivedFields.
	 */
	private static class FormatModel {

		private Integer decimal;
		private String type;
		private Integer width;

		public void OutputText(StringWriter sw) throws IOException {
			VariableInfoModel.OutputString(sw, " decimal: ",decimal+"\n");
			VariableInfoModel.OutputString(sw, " type: ",type+"\n");
			VariableInfoModel.OutputString(sw, " width: ",width+"\n");
		}
		
		public Integer getDecimal() {
			return decimal;
		}
		public void setDecimal(Integer d) {
			decimal = d;
		}
		public String getType() {
			return type;
		}
		public void setType(String t) {
			type = t;
		}
		public Integer getWidth() {
			return width;
		}
		public void setWidth(Integer w) {
			width = w;
		}
	}

	/**
	 * Each ordinal is an index into Variable.descriptives. Category cells after the N group are
	 * mapped by position starting after MISSING. getCellsFromGroup relies on VALID, MISSING and
	 * QUARTILE1 to QUARTILE3 being consecutive, so reordering constants changes which cell lands
	 * in which slot.
	 */
	public enum DESCRIPTIVE_NAMES {
		VALID, MISSING, MEAN, MEDIAN, MODE, STDDEV,VARIANCE,SKEWNESS, SKEWNESSSTDERR,KURTOSIS,KURTOSISSTDERR,
		RANGE, MINIMUM, MAXIMUM, QUARTILE1, QUARTILE2, QUARTILE3,
		IQR
	};
	
	/**
	 * The position of a group inside a variable's Statistics dimension: the first group is N and
	 * the second is PERCENTILES.
	 */
	public enum GROUP_NAMES {
		N, PERCENTILES
	};
	
	/**
	 * Raw attributes of one output table cell, plus doubleNumber parsed from number, or from
	 * date-formatted text. Empty strings mean the attribute was absent.
	 */
	private static class  StatsCell {
		String decimals="";
		String format="";
		String number="";
		String text="";
		String date="";
		
		Double doubleNumber=null;
		
		public StatsCell() {}
		
		String GetString() {
			String s = "dec:"+decimals+" format:"+format+" number:"+number+" text="+text;
			s+="\n date="+date + " doubleNumber="+doubleNumber;
			return s;
		}
	}
	
	/**
	 * The variable being assembled. It is replaced for each variable category in a Statistics
	 * table and read by the frequency and model-building steps.
	 */
	private static Variable varOne=null;
	/**
	 * The valid N from the last N group read. GetDescriptiveVarStats uses it to decide which
	 * statistics the table omitted.
	 */
	private static long currentValidN = 0L;
	/**
	 * The last variance read. A zero value tells GetDescriptiveVarStats that a skewness or
	 * kurtosis cell is missing.
	 */
	private static double currentVariance = 0.0;
	
	/**
	 * v1 must already be populated by a Statistics table. The IQR is stored only when both
	 * quartiles have numeric values; otherwise the IQR slot keeps its empty cell.
	 */
	private static Variable ComputeAnyDerivedFields(ISpssVariable var, Variable v1)	{
		StatsCell q1 = v1.descriptives[DESCRIPTIVE_NAMES.QUARTILE1.ordinal()],
				  q3 = v1.descriptives[DESCRIPTIVE_NAMES.QUARTILE3.ordinal()];
		StatsCell iqr = new StatsCell();
		iqr.doubleNumber = null;
		// Example: Q1 2.5 and Q3 7.25 give 4.75. With Q1's decimals "2", the text becomes "4.75",
		// formatted with Q1's display precision.
		if (q1.doubleNumber != null && q3.doubleNumber != null)
		{
			iqr.doubleNumber = q3.doubleNumber - q1.doubleNumber;
			iqr.number = Double.toString(iqr.doubleNumber);	
			iqr.format = q1.format;
			iqr.decimals = q1.decimals;
			
			// When decimals is empty, text stays empty and only the number and doubleNumber carry
			// the IQR.
			if (q1.decimals.length() > 0) {
				int decimals = Integer.parseInt(q1.decimals);
				iqr.text = String.format("%." + q1.decimals+"f", iqr.doubleNumber);
			}
			v1.descriptives[DESCRIPTIVE_NAMES.IQR.ordinal()] = iqr;
		}
		
		v1.label = var.getLabel();
		MeasurementLevel ml = var.getMeasurementLevel();
		// The mapping is by ordinal, so it holds only while MeasurementLevel declares its
		// constants in the same order as MeasurementLvl: UNKNOWN, NOMINAL, ORDINAL, SCALE.
		v1.measurementLevel = MeasurementLvl.values()[ ml.ordinal() ];
		SPSS_Format spss_fmt = var.getFormat();
		v1.format.setDecimal((int)spss_fmt.getDecimals());
		v1.format.setType(spss_fmt.getFormatType().name());
		v1.format.setWidth((int)spss_fmt.getWidth());

		return v1;
	}

	private static VariableInfoModel CreateVariableInfoModel() {
		return CreateVariableInfo(varOne);
	}
		
	/**
	 * The Variable constructor fills every descriptives slot, so the cell null checks below pass,
	 * and absent statistics surface as null doubleNumbers. The valid N is read from the cell's
	 * text and must parse as a long.
	 */
	private static VariableInfoModel CreateVariableInfo(Variable varOne) {
		
		VariableInfoModel vim = new VariableInfoModel();
		vim.setName(varOne.name);	
		vim.setLabel(varOne.label);
		vim.setMeasurementLevel(varOne.measurementLevel.name());
		vim.setFormat(varOne.format);
		SPSS_Format medianFormat = null;
		// Process descriptive statistics into our variable object
		if (varOne.descriptives!=null && varOne.descriptives.length > 0)
		{
			SummaryStats stats = new SummaryStats();
			NStats nStats = new NStats();

			DESCRIPTIVE_NAMES name = DESCRIPTIVE_NAMES.VALID;
			StatsCell cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				nStats.setValid(Long.parseLong(cell.text));
			}
			name = DESCRIPTIVE_NAMES.MISSING;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				nStats.setMissing(cell.doubleNumber);
			}
			stats.setnStats(nStats);
			
			name = DESCRIPTIVE_NAMES.MEAN;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setMean(cell.doubleNumber);
			}

			name = DESCRIPTIVE_NAMES.MEDIAN;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setMedian(cell.doubleNumber);
				// The median cell's output format is passed on to setCountAndFreq along with the
				// bar values.
				medianFormat = OutputTableCells.getSPSSFormat(cell.format);
			}

			name = DESCRIPTIVE_NAMES.MODE;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setMode(cell.doubleNumber);
			}

			name = DESCRIPTIVE_NAMES.STDDEV;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setStddev(cell.doubleNumber);
			}

			name = DESCRIPTIVE_NAMES.VARIANCE;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setVariance(cell.doubleNumber);
			}

			name = DESCRIPTIVE_NAMES.SKEWNESS;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setSkewness(cell.doubleNumber);
			}
				
			name = DESCRIPTIVE_NAMES.SKEWNESSSTDERR;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setSkewnessstderr(cell.doubleNumber);
			}

			name = DESCRIPTIVE_NAMES.KURTOSIS;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setKurtosis(cell.doubleNumber);
			}
			name = DESCRIPTIVE_NAMES.KURTOSISSTDERR;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setKurtosisstderr(cell.doubleNumber);
			}
			name = DESCRIPTIVE_NAMES.RANGE;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setRange(cell.doubleNumber);
			}
			name = DESCRIPTIVE_NAMES.MINIMUM;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setMinimum(cell.doubleNumber);
			}
			name = DESCRIPTIVE_NAMES.MAXIMUM;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setMaximum(cell.doubleNumber);
			}
			name = DESCRIPTIVE_NAMES.IQR;
			cell = varOne.descriptives[name.ordinal()];
			if (cell != null) {
				stats.setIqr(cell.doubleNumber);
			}
			
			name = DESCRIPTIVE_NAMES.QUARTILE1;
			cell = varOne.descriptives[name.ordinal()];
			// Since slots are never null, empty text is what marks the percentile group as absent.
			// Without it, no Percentiles object is attached.
			if (cell != null && cell.text.length() > 0) {
				Percentiles p = new Percentiles();
				p.setQuartile1(cell.doubleNumber);
				
				name = DESCRIPTIVE_NAMES.QUARTILE2;
				cell = varOne.descriptives[name.ordinal()];
				if (cell != null) {
					p.setQuartile2(cell.doubleNumber);
				}
				
				name = DESCRIPTIVE_NAMES.QUARTILE3;
				cell = varOne.descriptives[name.ordinal()];
				if (cell != null) {
					p.setQuartile3(cell.doubleNumber);
				}
				stats.setPercentiles(p);
			}
			vim.setSummaryStats(stats);
		} // Descriptives

		// Process our graphing bars into frequency cells
		int numValidBars = varOne.validBars.length;
		int numMissingBars = varOne.missingBars.length;
		// Both bar arrays start empty in the Variable constructor, so this block is skipped when
		// no Frequencies table matched.
		if (numValidBars > 0|| numMissingBars > 0)
		{
			FrequencyCounts fc = new FrequencyCounts();
			Double valArr[] = null;
			Double freqArr[] = null;

			if (numValidBars > 0) {
				valArr = new Double[numValidBars];
				freqArr = new Double[numValidBars];
				FrequencyCell[] fbar = new FrequencyCell[numValidBars];
				for (int cnt=0; cnt < numValidBars; cnt++) {
					BarCell bar = varOne.validBars[cnt];
					FrequencyCell freq = new FrequencyCell();
					freq.setLabel(bar.text);
					freq.setValue(bar.string);
					freq.setValueDbl(bar.valueDbl);
					valArr[cnt] = bar.valueDbl;  // save the value for later
					// The count comes from the text of the bar's FREQUENCY statistic cell and must
					// parse as a long.
					freq.setCount(Long.parseLong(bar.stats.text));
					freqArr[cnt] = (double)freq.getCount();
					fbar[cnt] = freq;
				}
				// No need to show frequency counts if this is a SCALE variable
				if (varOne.measurementLevel !=  MeasurementLvl.SCALE)
						fc.setValid(fbar);
				// Chart data is built from every valid bar, including those of SCALE variables,
				// whose rows are not stored.
				vim.setCountAndFreq(valArr,freqArr,medianFormat);
			}
			if (numMissingBars > 0) {
				FrequencyCell[] mbar = new FrequencyCell[numMissingBars];
				for (int cnt=0; cnt < numMissingBars; cnt++) {
					BarCell bar = varOne.missingBars[cnt];
					FrequencyCell freq = new FrequencyCell();
					freq.setLabel(bar.text);
					freq.setValue(bar.string);
					freq.setValueDbl(bar.valueDbl);
					freq.setCount(Long.parseLong(bar.stats.text));
					mbar[cnt] = freq;			
				}
				// Missing bars never feed the charts; they appear only as frequency rows.
				fc.setMissing(mbar);
			}
			vim.setFrequencies(fc);
		}
		return vim;
	}
	
	/**
	 * Fills varOne.validBars and varOne.missingBars from a Frequencies pivot table when the
	 * table's varName equals varName, and leaves them unchanged otherwise. The results go into
	 * varOne, and the method returns null on every path. varOne's VALID cell must hold a numeric
	 * number attribute.
	 */
	private static Variable[] GetGraphingStats(Node nd, String varName) {

		NamedNodeMap ndAttributes = nd.getAttributes();
		String attrVarName = "";
		for(int cnti = 0; cnti < ndAttributes.getLength(); cnti++) {
			Node attribute = ndAttributes.item(cnti);
			String attrName = attribute.getNodeName();
			if (attrName.compareTo("varName")==0)	{
				attrVarName = attribute.getNodeValue();
				break;
			}
		}
		// A table without a varName attribute never matches, even when varName is empty.
		if (attrVarName.length() > 0 && attrVarName.compareTo(varName) == 0) {
			Node descDim1 = getNthChildElement(nd,"dimension",1);
			if (descDim1 == null)
				return null;
			OutputAttribute(descDim1,"text");

			// The valid N decides the layout: with valid cases, the first group holds valid
			// categories and the second holds missing ones. With none, the first group is the
			// missing group.
			long  numValid = Long.parseLong(varOne.descriptives[DESCRIPTIVE_NAMES.VALID.ordinal()].number);

			Node descValidGroup = getNthChildElement(descDim1,"group",1);
			if (descValidGroup == null)
				return null;

			Node descMissingGroup = null;

			if (numValid > 0) {
				OutputAttribute(descValidGroup,"text");

				Node descDimension2 = getNthChildElement(descValidGroup,"group",1);	
				if (descDimension2 != null)
					OutputAttribute(descDimension2,"text");

				// The valid categories sit two groups deep: the first group of the first group of
				// the first dimension.
				Node validTableNode = getNthChildElement(descDimension2,"group",1);
				if (validTableNode != null)	{
					OutputAttribute(validTableNode,"text");

					ArrayList<BarCell> anArrayValid = getBarsFromCategories(validTableNode);
					
					// Convert our ArrayList into a Variable object for later use
					varOne.validBars = new BarCell[anArrayValid.size()];
				    varOne.validBars = anArrayValid.toArray(varOne.validBars);
				    
					descMissingGroup = getNthChildElement(descDim1,"group",2);	
				}
			}
			else
				descMissingGroup = descValidGroup;
			// The missing group is found only when the valid table node exists or the valid N is
			// zero.
			if (descMissingGroup != null)	{
				OutputAttribute(descMissingGroup,"text");

				ArrayList<BarCell> anArrayMissing = getBarsFromCategories(descMissingGroup);
				if (anArrayMissing.size() > 2)  { // Remove the last (total) entry if there are more than two entries
					// For example, three entries, two missing codes and a total, keep the first
					// two. Two entries are kept as they are.
					anArrayMissing.remove(anArrayMissing.size()-1);
				}

				// Convert our ArrayList into a Variable object for later use
				varOne.missingBars = new BarCell[anArrayMissing.size()];
				varOne.missingBars = anArrayMissing.toArray(varOne.missingBars);
			
			}
		}
		return null;
	}

	private static void OutputAttribute(Node ndDim, String attrName)	{
	
		NamedNodeMap ndAttributes = ndDim.getAttributes();
		for(int cnti = 0; cnti < ndAttributes.getLength(); cnti++) {
			Node attribute = ndAttributes.item(cnti);
			String dmAttrName = attribute.getNodeName();
			if (dmAttrName.compareTo(attrName)==0)	{
				return;
			}
		}
	}
	
	/**
	 * Builds one BarCell per category child of node, in document order; other children are
	 * ignored. A null node yields an empty list.
	 */
	private static ArrayList<BarCell> getBarsFromCategories(Node node) 
	{
		ArrayList<BarCell> barArray = new ArrayList<BarCell>();

		if (node != null) {
			NodeList nlChildren = node.getChildNodes();
			for(int cnti = 0; cnti < nlChildren.getLength(); cnti++) {
			
				Node DimensionChild = nlChildren.item(cnti);
				String nodeName = DimensionChild.getNodeName();
				if (nodeName.compareTo("category") == 0) {
					NamedNodeMap chAttributes = DimensionChild.getAttributes();
				
					BarCell bcCell = new BarCell(); 
					
					for(int cnt1 = 0; cnt1 < chAttributes.getLength(); cnt1++) {
						Node attr = chAttributes.item(cnt1);
						String chAttrName = attr.getNodeName();
						String chAttrValue = attr.getNodeValue();
						
						// Possible attributes: label, string, text, number, format, date
						if (chAttrName.compareTo("label")==0) {
							bcCell.label = chAttrValue;
						} else if (chAttrName.compareTo("number")==0) {
							bcCell.number = chAttrValue;
							// string falls back to the number or date text so that a category
							// without a string attribute still has a value.
							bcCell.string = chAttrValue;  // Default setting, can be overwritten later
						} else if (chAttrName.compareTo("string")==0) {
							bcCell.string = chAttrValue;
						} else if (chAttrName.compareTo("date")==0) {
							bcCell.date = chAttrValue;
							bcCell.string = chAttrValue;  // Default setting, can be overwritten later
						} else if (chAttrName.compareTo("format")==0) {
							bcCell.format = chAttrValue;
						} else if (chAttrName.compareTo("text")==0) {
							bcCell.text = chAttrValue;
						}
					}
					// BuildDouble must run after all attributes are copied, because the date
					// branch needs date, format and text together.
					bcCell.BuildDouble();  // Build the calculated double value
					// Category has a matching dimension that has children with counts, valid percents, etc.
					VariableInfoModel.BarCellStatistic bcs = BarCellStatistic.FREQUENCY;
					getBarCountFromCategory(DimensionChild, bcs, bcCell);
					barArray.add(bcCell);
				}
			}

		}
		
		return barArray;
	}
	
	/**
	 * Only the first dimension child of the category is read. Its category children are counted
	 * from 0, and the one whose position equals bcs.ordinal() becomes bcCell.stats. With FREQUENCY
	 * this is the first one.
	 */
	private static void getBarCountFromCategory(Node node, BarCellStatistic bcs, BarCell bcCell) 
	{

		NodeList nlChildren = node.getChildNodes();
		
		for(int i = 0; i < nlChildren.getLength(); i++) 
		{
			Node DimensionChild = nlChildren.item(i);
			if (DimensionChild.getNodeName().compareTo("dimension") != 0) {
				continue;
			}
			
			NodeList catChildren = DimensionChild.getChildNodes();
			int bcCategory=0;
			for(int cnti = 0; cnti < catChildren.getLength(); cnti++) 
			{
				Node catChild = catChildren.item(cnti);
				if (catChild.getNodeName().compareTo("category") == 0) {
					StatsCell st = GetStatsCell(catChild);
					// Every category is parsed by GetStatsCell, but only the matching position is
					// kept.
					if (bcCategory == bcs.ordinal())  // If this is our statistic, save it
					{
						bcCell.stats = st;
					}
					bcCategory++;
				}
			}
			// The break stops the scan after the first dimension, even if it had no category
			// children.
			break;
		}
	}
	
	/**
	 * Returns the number-th child named elementName, counting from 1, or null when nd is null or
	 * has fewer such children. Example: number 2 skips the first matching child and returns the
	 * second.
	 */
	private static Node getNthChildElement(Node nd, String elementName, int number)	{
		
		Node dimension = null;
		if (nd != null) {
			NodeList nlChildren = nd.getChildNodes();
			int numOfChild = 0;
			for(int cnti = 0; cnti < nlChildren.getLength(); cnti++) {
				Node dimensionTest = nlChildren.item(cnti);
				if (dimensionTest.getNodeName().compareTo(elementName) == 0) {
					numOfChild++;
					if (numOfChild == number)
					{
						dimension = dimensionTest;
						break;
					}
				}
			}
		}
		return dimension;
	}
	
	/**
	 * Walks the Statistics table: each category under a top-level dimension starts a new varOne
	 * for its varName attribute. Its inner dimension holds groups, the first read as N and the
	 * second as percentiles, and plain categories mapped in order to MEAN onward. Statistics the
	 * output table leaves out are skipped by advancing numStats. The N group must come before
	 * these categories so currentValidN is current.
	 */
	@SuppressWarnings("unused")
	private static void GetDescriptiveVarStats(Node nd)	{

		NodeList nlChildren = nd.getChildNodes();
		for(int i = 0; i < nlChildren.getLength(); i++) {
			Node DimensionChild = nlChildren.item(i);
			if (DimensionChild.getNodeName().compareTo("dimension") != 0) {
				continue;
			}
			
			NodeList catChildren = DimensionChild.getChildNodes();
			for(int cnti = 0; cnti < catChildren.getLength(); cnti++) {
			
				Node catChild = catChildren.item(cnti);
				
				if (catChild.getNodeName().compareTo("category") == 0) {
					String varName = GetAttributeValue(catChild, "varName");
					
					// With several variable categories, each one replaces varOne, so only the last
					// variable's statistics survive.
					varOne = new Variable(varName); // Save as a static variable for later use
							
					NodeList varChildren = catChild.getChildNodes();
					for(int cnt2 = 0; cnt2 < varChildren.getLength(); cnt2++) {
						Node minorChild = varChildren.item(cnt2);
						if (minorChild.getNodeName().compareTo("dimension") == 0) {

							NodeList minorVarChildren = minorChild.getChildNodes();
							int numGroups = 0;
							int numStats = 0;
							for(int cnt3 = 0; cnt3 < minorVarChildren.getLength(); cnt3++) {
								Node minorVarChild = minorVarChildren.item(cnt3);
								String name = minorVarChild.getNodeName();
								if (name.compareTo("group") == 0) {
									numGroups++;
									NodeList groupChildren = minorVarChild.getChildNodes();
									// Groups beyond the second are ignored.
									switch (numGroups) {
									case 1:
										getCellsFromGroup(GROUP_NAMES.N,groupChildren);
										break;
									case 2:
										getCellsFromGroup(GROUP_NAMES.PERCENTILES,groupChildren);
										break;
									}
								} else if (name.compareTo("category") == 0) {
									numStats++;
											
									// The index used is MISSING.ordinal()+numStats, so the first
									// plain category (numStats 1) lands in MEAN and the fourth in
									// STDDEV.
									if (numStats<=DESCRIPTIVE_NAMES.QUARTILE3.ordinal() )
									{
										DESCRIPTIVE_NAMES dictionaryName = DESCRIPTIVE_NAMES.values()[DESCRIPTIVE_NAMES.MISSING.ordinal()+numStats];

										// Standard deviation is not reported for fewer than 2 valid cases
										if (dictionaryName == DESCRIPTIVE_NAMES.STDDEV && currentValidN < 2) {
											// Example with valid N 1: the fourth category maps to
											// STDDEV, moves to VARIANCE, then to SKEWNESS, then
											// skips four more, so it is stored as RANGE.
											numStats++;
											dictionaryName = DESCRIPTIVE_NAMES.values()[DESCRIPTIVE_NAMES.MISSING.ordinal()+numStats];
										}
										
										// Variance is not reported for fewer than 2 valid cases
										if (dictionaryName == DESCRIPTIVE_NAMES.VARIANCE && currentValidN < 2) {
											numStats++;
											dictionaryName = DESCRIPTIVE_NAMES.values()[DESCRIPTIVE_NAMES.MISSING.ordinal()+numStats];
										}
										// Skewness and kurtosis are only reported when:
										//		N = 3 or more for Skewness
										//		N = 4 or more for Kurtosis
										if (dictionaryName == DESCRIPTIVE_NAMES.SKEWNESS) // Skip stats for skewness if N < 3
										{
											if (currentValidN < 3) {
												// Adding 4 skips SKEWNESS, SKEWNESSSTDERR, KURTOSIS
												// and KURTOSISSTDERR, so the cell is stored in
												// RANGE.
												numStats += 4;
											}
											else if (currentVariance == 0.0) { // Skip if variance is zero 
												// Only the SKEWNESS slot is skipped, so this cell is
												// stored as SKEWNESSSTDERR.
												numStats++;
											}
											dictionaryName = DESCRIPTIVE_NAMES.values()[DESCRIPTIVE_NAMES.MISSING.ordinal()+numStats];
										}
										else if (dictionaryName == DESCRIPTIVE_NAMES.KURTOSIS) // Skip stats for kurtosis if N < 4
										{
											if (currentValidN < 4) {
												// Adding 2 skips KURTOSIS and KURTOSISSTDERR, moving
												// the cell to RANGE. For example, N 3 keeps skewness
												// but not kurtosis.
												numStats += 2;
											}
											else if (currentVariance == 0.0) { // Skip if variance is zero 
												numStats++;
											}
											dictionaryName = DESCRIPTIVE_NAMES.values()[DESCRIPTIVE_NAMES.MISSING.ordinal()+numStats];
										}
										
										StatsCell stats = GetStatsCell(minorVarChild);
										
										// Store a local value
										if (dictionaryName == DESCRIPTIVE_NAMES.VARIANCE) {
											// Recorded so the later SKEWNESS and KURTOSIS checks
											// in the same table can test for zero variance. The
											// VARIANCE cell must carry a number.
											currentVariance = stats.doubleNumber;
										}
										// Save our stats cell to the array
										varOne.descriptives[dictionaryName.ordinal()] = stats;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	

	/**
	 * Returns the value of the attribute named attrName, or "" when nd has none.
	 */
	private static String GetAttributeValue(Node nd, String attrName) {
		String strAttributeValue = "";
		NamedNodeMap ndAttributes = nd.getAttributes();
		for(int cnti = 0; cnti < ndAttributes.getLength(); cnti++) {
			Node attribute = ndAttributes.item(cnti);
			String attrVarName = attribute.getNodeName();
			if (attrVarName.compareTo(attrName)==0)	{
				strAttributeValue = attribute.getNodeValue();
			}
		}
		return strAttributeValue;
	}

	/**
	 * Copies the attributes of each "cell" child into one StatsCell. Date, time and duration all
	 * go to date. With several cells, later ones overwrite fields they also carry.
	 */
	private static StatsCell GetStatsCell(Node doc)
	{
		StatsCell stats = new StatsCell();
		
		NodeList nlChildren = doc.getChildNodes();
		String strAttributeValue = "unknown";
		
		for(int i = 0; i < nlChildren.getLength(); i++) {
			Node cell = nlChildren.item(i);
			String cellName = cell.getNodeName();
			if (cellName.compareTo("cell") != 0)
				continue;
			NamedNodeMap DimAttributes = cell.getAttributes();
			for(int cnti = 0; cnti < DimAttributes.getLength(); cnti++) {
				Node attribute = DimAttributes.item(cnti);
				String attrName = attribute.getNodeName();
				strAttributeValue = attribute.getNodeValue();
				if (attrName.compareTo("decimals")==0)
					stats.decimals = strAttributeValue;
				else if (attrName.compareTo("format")==0)
					stats.format = strAttributeValue;
				else if (attrName.compareTo("number")==0)
					stats.number = strAttributeValue;
				else if (attrName.compareTo("date")==0)
					stats.date = strAttributeValue;
				else if (attrName.compareTo("time")==0)
					stats.date = strAttributeValue;
				else if (attrName.compareTo("duration")==0)
					stats.date = strAttributeValue;
				else if (attrName.compareTo("text")==0)
					stats.text = strAttributeValue;
			}
			
			// A number attribute must parse as a double.
			if (stats.number.length() > 0) {
				stats.doubleNumber = Double.parseDouble(stats.number);
			}
			// Date, time and duration values have text in a display format. That text is converted
			// back to the numeric value of its format, replacing any value parsed from number.
			if (stats.date.length() > 0 && stats.format.length() > 0 && stats.text.length() > 0) {
				SPSS_Format statFormat = OutputTableCells.getSPSSFormat(stats.format);
				OBS obs = new OBS();
				CellValueFormatter.stringToObs(stats.text, statFormat, obs);
				stats.doubleNumber = obs.getNum();
			}
		}
		return stats;
	}

	/**
	 * Stores successive category children in successive descriptives slots, starting at VALID for
	 * N and at QUARTILE1 for percentiles. A two-category N group fills VALID then MISSING; a
	 * three-category percentile group fills QUARTILE1 to QUARTILE3.
	 */
	private static void getCellsFromGroup(GROUP_NAMES groupName, NodeList nlChildren) 
	{
		DESCRIPTIVE_NAMES dictionaryName = null;
		if (groupName == GROUP_NAMES.N) {
			dictionaryName = DESCRIPTIVE_NAMES.VALID;
		}
		else if (groupName == GROUP_NAMES.PERCENTILES) {
			dictionaryName = DESCRIPTIVE_NAMES.QUARTILE1;
		} else {
			dictionaryName = DESCRIPTIVE_NAMES.VALID;
		}
		
		for (int cnti=0;  cnti<nlChildren.getLength(); cnti++) {
			Node groupChild = nlChildren.item(cnti);
			if (groupChild.getNodeName().compareTo("category") != 0) {
				continue;
			}
			
			StatsCell stats = GetStatsCell(groupChild);
			
			// Save our stats cell using the preset name
			varOne.descriptives[dictionaryName.ordinal()] = stats;
			
			// Save the valid N so we can make decisions about which stats are eligible
			if (dictionaryName == DESCRIPTIVE_NAMES.VALID) {
				// The VALID cell's number attribute must parse as a long.
				currentValidN = Long.parseLong(stats.number);
			}
			// Moves to the next enum slot for the next category.
			dictionaryName = DESCRIPTIVE_NAMES.values()[dictionaryName.ordinal()+1];
		}
	}

	/**
	 * Working record for one variable while the oxml is parsed. It is later converted into the
	 * public VariableInfoModel by CreateVariableInfo.
	 */
	private static class Variable {
		
		Variable(String name) {
			this.name = name;	
			label = "TODO:PopulateLabelFromDictionaryHere";
			measurementLevel = MeasurementLvl.UNKNOWN;
			format = new FormatModel();
			// Every slot gets an empty StatsCell, so consumers can read any slot without null
			// checks and test for absence by empty text or a null doubleNumber.
			descriptives = new StatsCell[DESCRIPTIVE_NAMES.values().length];
			validBars = new BarCell[0];
			missingBars = new BarCell[0];
			for (DESCRIPTIVE_NAMES enName : DESCRIPTIVE_NAMES.values()) {
				descriptives[enName.ordinal()] = new StatsCell();
			}
		}
		
		String name;
		String label;
		MeasurementLvl measurementLevel;
		FormatModel format;
		StatsCell descriptives[];
		BarCell validBars[];
		BarCell missingBars[];
	};
	
	/**
	 * Declared in the same order as the library MeasurementLevel, since ComputeAnyDerivedFields
	 * maps between the two by ordinal.
	 */
	public enum MeasurementLvl {
		UNKNOWN, NOMINAL, ORDINAL, SCALE
	};
	
	/**
	 * Ordinals match the position of each statistic's category inside a bar's dimension, as
	 * counted by getBarCountFromCategory.
	 */
	public enum BarCellStatistic {
		FREQUENCY,  PERCENT, VALID_PERCENT, CUMULATIVE_PERCENT
	};
	

	/**
	 * One category of a Frequencies table, with its raw attributes, numeric value and FREQUENCY
	 * statistic cell.
	 */
	private static class BarCell {
		String  		label="",    // category 'label'
						string="",   // category 'string', set to number if number is set
						text="",	 // category 'text'
						number="",   // category 'number'
						format="",	 // Format for parsing text
						date="";	// category 'date'
		Double 			valueDbl;     // Double value representation of number
		StatsCell stats=new StatsCell();
		
		public BarCell()
		{
			
		}
		
		String GetString()
		{
			String s = "label:"+label+" string:"+string;
			s += " text=" + text;
			s+= " number:"+number+" format:"+format+" date="+date;
			return s;
		}
		
		/**
		 * valueDbl stays null when there is neither a number nor full date data. With date, format
		 * and text all present, the converted text value wins over the parsed number.
		 */
		void BuildDouble() {
			if (number.length() > 0) {
				valueDbl = Double.parseDouble(number);
			}
			if (date.length() > 0 && format.length() > 0 && text.length() > 0) {
				SPSS_Format statFormat = OutputTableCells.getSPSSFormat(format);
				OBS obs = new OBS();
				CellValueFormatter.stringToObs(text, statFormat, obs);
				valueDbl = obs.getNum();
			}			
		}
	}
	
	/**
	 * Returns null when either argument is null or strText is empty, so callers can drop empty
	 * fields.
	 */
	public static String GetOutputString(String strLine, String strText) {
		if ((strLine == null) || (strText == null) || (strText.length() <= 0))
			return null;

		return strLine + strText;
	}
	
	/**
	 * Writes nothing when GetOutputString returns null. Callers that append "\n" to a value always
	 * produce text, so their lines are always written.
	 */
	public static void OutputString(StringWriter sw, String strLine, String strText) throws IOException {
		String outputLine = GetOutputString(strLine, strText);
		if (outputLine != null)
			sw.write(outputLine);
	}
}
