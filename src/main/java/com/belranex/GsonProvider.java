/*
 * Builds one Gson through GsonFire with type adapters for java.util.Date, java.sql.Date, threeten
 * OffsetDateTime and LocalDate, and hands it out through getGson. The adapters are instance
 * fields, created before the constructor body registers them. Each adapter writes null as JSON
 * null and reads JSON null back as null. Otherwise it formats and parses strings, using ISO 8601
 * text when no custom format is set.
 */
package com.belranex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.gsonfire.GsonFireBuilder;

import org.threeten.bp.LocalDate;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/*
    * Builds the Gson instance used by the API client, with type adapters for date and time types.
    */
public class GsonProvider {
    /**
     * Field initializers run before the constructor body, so these adapters are ready to register
     * there.
     */
    private GsonProvider.UtilDateAdapter utilDateAdapter = new GsonProvider.UtilDateAdapter();
    private GsonProvider.SqlDateAdapter sqlDateAdapter = new GsonProvider.SqlDateAdapter();
    private GsonProvider.InstantAdapter instantAdapter = new GsonProvider.InstantAdapter();
    /**
     * LocalDateAdapter is an inner class, so each instance is created with this provider as its
     * enclosing instance.
     */
    private GsonProvider.LocalDateAdapter localDateAdapter = new GsonProvider.LocalDateAdapter();
    private Gson gson;

    public static GsonBuilder createGson() {
        GsonFireBuilder gsonBuilder = new GsonFireBuilder();
        // Returns the GsonBuilder produced by GsonFire, to which the constructor then adds its
        // adapters.
        return gsonBuilder.createGsonBuilder();
    }

    public GsonProvider() {
        GsonBuilder gsonBuilder = createGson();
        gsonBuilder.registerTypeAdapter(Date.class, this.utilDateAdapter);
        gsonBuilder.registerTypeAdapter(java.sql.Date.class, this.sqlDateAdapter);
        // OffsetDateTime values are handled by the adapter named InstantAdapter.
        gsonBuilder.registerTypeAdapter(OffsetDateTime.class, this.instantAdapter);
        gsonBuilder.registerTypeAdapter(LocalDate.class, this.localDateAdapter);
        // The Gson is fixed once create runs; later changes to the builder would not reach it.
        this.gson = gsonBuilder.create();
    }

    public Gson getGson() {
        return this.gson;
    }

    public static class UtilDateAdapter extends TypeAdapter<Date> {
        /**
         * While this is null, both writing and reading use ISO 8601.
         */
        private DateFormat dateFormat;
        public UtilDateAdapter() {
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            this.writeDate(out, value);
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            return this.readDate(in);
        }

        public void writeDate(JsonWriter out, Date value) throws IOException {
            if(value == null) {
                out.nullValue();
            } else {
                // The true flag makes ISO8601Utils include milliseconds; the text is written in
                // UTC.
                String dateFormatAsString = this.dateFormat != null?this.dateFormat.format(value):ISO8601Utils.format(value, true);
                out.value(dateFormatAsString);
            }

        }

        public Date readDate(JsonReader in) throws IOException {
            try {
                // peek separates JSON null from a value; nextString also returns a JSON number as
                // its text.
                switch(in.peek()) {
                    case NULL:
                        in.nextNull();
                        return null;
                    default:
                        String text = in.nextString();

                        try {
                            // Parsing starts at offset 0; a ParseException is rethrown as
                            // JsonParseException.
                            return this.dateFormat != null?this.dateFormat.parse(text):ISO8601Utils.parse(text, new ParsePosition(0));
                        } catch (ParseException ex) {
                            throw new JsonParseException(ex);
                        }
                }
            } catch (IllegalArgumentException ex) {
                // An IllegalArgumentException from the reader or parser is also rethrown as
                // JsonParseException, so callers see a single failure type.
                throw new JsonParseException(ex);
            }
        }
    }

    public static class SqlDateAdapter extends TypeAdapter<java.sql.Date> {
        private DateFormat dateFormat;
        public SqlDateAdapter() {
        }

        @Override
        public void write(JsonWriter out, java.sql.Date value) throws IOException {
            this.writeSqlDate(out, value);
        }

        @Override
        public java.sql.Date read(JsonReader in) throws IOException {
            return this.readSqlDate(in);
        }

        public void writeSqlDate(JsonWriter out, java.sql.Date value) throws IOException {
            if(value == null) {
                out.nullValue();
            } else {
                // Without a custom format, java.sql.Date.toString writes the date in yyyy-mm-dd
                // form.
                String dateFormatAsString = this.dateFormat != null?this.dateFormat.format(value):value.toString();
                out.value(dateFormatAsString);
            }

        }

        /**
         * Unlike readDate, this method does not wrap IllegalArgumentException.
         */
        public java.sql.Date readSqlDate(JsonReader in) throws IOException {
            switch(in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    String s = in.nextString();

                    try {
                        if(this.dateFormat != null) {
                            return new java.sql.Date(this.dateFormat.parse(s).getTime());
                        } else {
                            // Parses full ISO 8601 text and keeps its epoch milliseconds in the
                            // sql date.
                            java.util.Date utilDate = ISO8601Utils.parse(s, new ParsePosition(0));
                            return new java.sql.Date(utilDate.getTime());
                        }
                    } catch (ParseException ex) {
                        throw new JsonParseException(ex);
                    }
            }
        }
    }

    public static class InstantAdapter extends TypeAdapter<OffsetDateTime> {
        private DateTimeFormatter formatter;
        public InstantAdapter() {
            // The default constructor uses ISO_OFFSET_DATE_TIME for both writing and parsing.
            this(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        }

        public InstantAdapter(DateTimeFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public void write(JsonWriter out, OffsetDateTime value) throws IOException {
            this.writeInstant(out, value);
        }

        @Override
        public OffsetDateTime read(JsonReader in) throws IOException {
            return readInstant(in);
        }

        public void writeInstant(JsonWriter out, OffsetDateTime value) throws IOException {
            if(value == null) {
                out.nullValue();
            } else {
                String instantAsString = this.formatter.format(value);
                out.value(instantAsString);
            }

        }

        public OffsetDateTime readInstant(JsonReader in) throws IOException {
            switch(in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    String text = in.nextString();

                    // ISO_OFFSET_DATE_TIME expects a colon in the offset, so only a trailing
                    // "+0000" is rewritten; any other offset without a colon still fails to parse.
                    if(text.endsWith("+0000")) {
                        // Replace a "+0000" offset with "Z"
                        text = text.substring(0, text.length() - 5) + "Z";
                    }
                    // A parse failure throws DateTimeParseException, which is not wrapped.
                    return OffsetDateTime.parse(text, this.formatter);
            }
        }
    }

    /**
     * A non-static inner class, unlike the other adapters, so each instance holds a reference to
     * its provider.
     */
    public class LocalDateAdapter extends TypeAdapter<LocalDate> {
        private DateTimeFormatter formatter;

        public LocalDateAdapter() {
            // ISO_LOCAL_DATE reads and writes dates in yyyy-MM-dd form.
            this(DateTimeFormatter.ISO_LOCAL_DATE);
        }

        public LocalDateAdapter(DateTimeFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public void write(JsonWriter out, LocalDate value) throws IOException {
            this.writeLocalDate(out, value);
        }

        @Override
        public LocalDate read(JsonReader in) throws IOException {
            return this.readLocalDate(in);
        }

        public void writeLocalDate(JsonWriter out, LocalDate value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                String localDateAsString = this.formatter.format(value);
                out.value(localDateAsString);
            }

        }

        public LocalDate readLocalDate(JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    String text = in.nextString();
                    return LocalDate.parse(text, this.formatter);
            }
        }
    }
}
