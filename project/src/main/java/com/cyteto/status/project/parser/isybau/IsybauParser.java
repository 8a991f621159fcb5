/*
 * Parses an input stream in a fixed file format into the given Project through an
 * IsybauFormatHandler, using one of two format definitions loaded once per class from classpath
 * resources. The factory methods pick the format, and parse then fills the results that
 * getMessages and hasError return, replacing those of any earlier call.
 */
package com.cyteto.status.project.parser.isybau;

import com.cyteto.status.project.ProjectManager;
import com.cyteto.status.project.data.Project;

import de.go2learning.xml.parser.FixedFileFormat;
import de.go2learning.xml.parser.FixedFileFormatFactory;
import de.go2learning.xml.parser.FixedFormatReader;

import java.io.InputStream;
import java.util.List;

import org.xml.sax.InputSource;

public class IsybauParser {

    private static FixedFileFormat _h;
    private static FixedFileFormat _k;

    static {
        // Any exception while loading either definition is rethrown unchecked, so class
        // initialization fails and no parser can be created.
        try {
            _h = FixedFileFormatFactory.createFormat(
                                                     IsybauParser.class.getResourceAsStream("isybau-h.xml")
            );
            _k = FixedFileFormatFactory.createFormat(
                                                     IsybauParser.class.getResourceAsStream("isybau-k.xml")
            );
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }


    private FixedFileFormat _format;
    private List messages;
    private boolean error;



    private IsybauParser(FixedFileFormat format) {
        _format = format;
    }



    public static IsybauParser createHParser() {
        return new IsybauParser(_h);
    }



    public static IsybauParser createKParser() {
        return new IsybauParser(_k);
    }



    public void parse(String fileName, InputStream in, Project p, ProjectManager fac) throws Exception {
        FixedFormatReader r = new FixedFormatReader();

        IsybauFormatHandler h = new IsybauFormatHandler(_format, p, fac, fileName);

        r.setContentHandler(h);

        r.parse(new InputSource(in));

        // Results are copied only after the reader returns; if parsing throws, the previous call's
        // messages and error flag (or null and false) remain.
        messages = h.getMessages();
        error = h.hasError();
    }



    public List getMessages() {
        return messages;
    }



    public boolean hasError() {
        return error;
    }



}
