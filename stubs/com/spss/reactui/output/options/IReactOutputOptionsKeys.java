// Stand-in for the host's names of the keys in a request to save or export an output.
package com.spss.reactui.output.options;

public interface IReactOutputOptionsKeys {

    enum ExportOutputOptionsKeys {
        PATH("path"),
        DOC_TYPE("docType"),
        WORD_OPTIONS("wordOptions"),
        PDF_OPTIONS("pdfOptions"),
        HTML_OPTIONS("htmlOptions"),
        GRAPH_OPTIONS("graphOptions"),
        EXCEL_OPTIONS("excelOptions");

        public final String value;

        ExportOutputOptionsKeys(String value) {
            this.value = value;
        }
    }
}
