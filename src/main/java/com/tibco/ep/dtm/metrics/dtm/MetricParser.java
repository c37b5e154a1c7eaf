/*
 * Builds one shared Jackson mapper that writes metric objects as JSON with an uppercase "type" tag
 * and reads them back into bean classes. The static block registers custom serializers and
 * deserializers on the mapper when the class loads, so the instance returned by getMapper is
 * already configured. On reading, MetricDeserializer picks a bean class from the "type" value.
 * GaugeBean has its own deserializer, which uses the "@class" name that GaugeSerializer writes to
 * rebuild the gauge value. Instants are read from text by InstantDeserializer.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.tibco.ep.dtm.metrics.impl.MetricImpl;
import com.tibco.ep.dtm.metrics.impl.metricbean.CounterBean;
import com.tibco.ep.dtm.metrics.impl.metricbean.GaugeBean;
import com.tibco.ep.dtm.metrics.impl.metricbean.HistogramBean;
import com.tibco.ep.dtm.metrics.impl.metricbean.MeterBean;
import com.tibco.ep.dtm.metrics.impl.metricbean.TimerBean;

import java.io.IOException;
import java.io.Serializable;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides an object mapper that is capable of serializing and deserializing metrics data.
 * The user is required to call {@link #getMapper} to get a mapper.
 */
public class MetricParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricParser.class);

    /**
     * findAndAddModules registers every Jackson module found on the classpath. Turning off
     * WRITE_DATES_AS_TIMESTAMPS asks for date values as text rather than numbers, which is the
     * form InstantDeserializer expects when reading them back.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder().
            findAndAddModules().
            configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS,false).
            build();

    static {
        // This block runs once at class initialization, after MAPPER is built, so the module is in
        // place before any caller can reach getMapper.
        SimpleModule metricModule = new SimpleModule();
        metricModule.addSerializer(Counter.class, new CounterSerializer(Counter.class));
        metricModule.addSerializer(Gauge.class, new GaugeSerializer(Gauge.class));
        metricModule.addSerializer(Meter.class, new MeterSerializer(Meter.class));
        metricModule.addSerializer(Histogram.class, new HistogramSerializer(Histogram.class));
        metricModule.addSerializer(Timer.class, new TimerSerializer(Timer.class));
        metricModule.addSerializer(Snapshot.class, new SnapshotSerializer(Snapshot.class));
        metricModule.addSerializer(MetricImpl.class, new MetricImplSerializer(MetricImpl.class));
        metricModule.addDeserializer(Instant.class, new InstantDeserializer());
        // Any property or root value declared as Metric goes through the type-tag dispatch in
        // MetricDeserializer, because the Metric interface cannot be instantiated directly.
        metricModule.addDeserializer(Metric.class, new MetricDeserializer());
        // GaugeBean needs a dedicated deserializer because the type of its value is known only
        // from the "@class" field at run time.
        metricModule.addDeserializer(GaugeBean.class, new GaugeDeserializer());

        MAPPER.
                registerModule(metricModule);

        MAPPER.setSerializationInclusion(JsonInclude.Include.CUSTOM);
        // JSON fields that have no matching bean property are skipped rather than raising an error
        // when the bean classes are filled in.
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * This is a convenience method for returning object mapper that is capable of serializing
     * and deserializing metrics data.
     * @return a Jackson {@link ObjectMapper}.
     */
    public static ObjectMapper getMapper() {
        // Every call returns the same instance, so any configuration change made by one caller
        // affects all other users.
        return MAPPER;
    }

    /**
     * Writes {"type":"COUNTER","count":n}. The "COUNTER" tag is the key that MetricDeserializer
     * maps to CounterBean.
     */
    static class CounterSerializer extends StdSerializer<Counter> {
        private static final long serialVersionUID = -4789779228799858474L;

        CounterSerializer(Class<Counter> t) {
            super(t);
        }

        @Override
        public void serialize(Counter counter, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("type", "COUNTER");
            jsonGenerator.writeNumberField("count", counter.getCount());
            jsonGenerator.writeEndObject();
        }
    }

    static class GaugeSerializer extends StdSerializer<Gauge> {

        private static final long serialVersionUID = 4907040357314333340L;

        GaugeSerializer(Class<Gauge> t){
            super(t);
        }

        @Override
        public void serialize(Gauge gauge, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("type", "GAUGE");
            // The value is nested in its own object that carries the runtime class name beside it.
            // For example, a gauge returning Long 42 becomes
            // {"type":"GAUGE","value":{"@class":"java.lang.Long","value":42}}, which
            // GaugeDeserializer reads back.
            jsonGenerator.writeFieldName("value");
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("@class", gauge.getValue().getClass().getName());
            jsonGenerator.writeObjectField("value", gauge.getValue());
            jsonGenerator.writeEndObject();
            jsonGenerator.writeEndObject();
        }
    }

    /**
     * Writes the count, the 1-, 5- and 15-minute rates and the mean rate as numbers. Field order
     * does not matter on reading, because MetricDeserializer reads the whole tree before it
     * dispatches.
     */
    static class MeterSerializer extends StdSerializer<Meter> {

        private static final long serialVersionUID = 5119573723184267224L;

        MeterSerializer(Class<Meter> t){
            super(t);
        }

        @Override
        public void serialize(Meter meter, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeNumberField("count", meter.getCount());
            jsonGenerator.writeStringField("type", "METER");
            jsonGenerator.writeNumberField("m1Rate", meter.getOneMinuteRate());
            jsonGenerator.writeNumberField("m5Rate", meter.getFiveMinuteRate());
            jsonGenerator.writeNumberField("m15Rate", meter.getFifteenMinuteRate());
            jsonGenerator.writeNumberField("meanRate", meter.getMeanRate());
            jsonGenerator.writeEndObject();
        }
    }

    static class HistogramSerializer extends StdSerializer<Histogram> {
        private static final long serialVersionUID = -3454687518245050733L;

        HistogramSerializer(Class<Histogram> t) {
            super(t);
        }

        @Override
        public void serialize(Histogram histogram, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("type", "HISTOGRAM");
            jsonGenerator.writeNumberField("count", histogram.getCount());
            // writeObjectField passes the snapshot back through the mapper, so SnapshotSerializer
            // decides its shape.
            jsonGenerator.writeObjectField("snapshot", histogram.getSnapshot());
            jsonGenerator.writeEndObject();
        }
    }

    /**
     * Combines the meter's count and rate fields with a nested snapshot, as HistogramSerializer
     * does.
     */
    static class TimerSerializer extends StdSerializer<Timer> {
        private static final long serialVersionUID = -8678313745343169008L;

        TimerSerializer(Class<Timer> t){
            super(t);
        }

        @Override
        public void serialize(Timer timer, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {

            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("type", "TIMER");
            jsonGenerator.writeNumberField("count", timer.getCount());
            jsonGenerator.writeNumberField("m1Rate", timer.getOneMinuteRate());
            jsonGenerator.writeNumberField("m5Rate", timer.getFiveMinuteRate());
            jsonGenerator.writeNumberField("m15Rate", timer.getFifteenMinuteRate());
            jsonGenerator.writeNumberField("meanRate", timer.getMeanRate());
            jsonGenerator.writeObjectField("snapshot", timer.getSnapshot());
            jsonGenerator.writeEndObject();
        }
    }

    static class SnapshotSerializer extends StdSerializer<Snapshot> {
        private static final long serialVersionUID = 7610495843434265778L;

        SnapshotSerializer(Class<Snapshot> t){
            super(t);
        }

        @Override
        public void serialize(Snapshot snapshot, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {

            jsonGenerator.writeStartObject();
            jsonGenerator.writeFieldName("values");
            // The sampled values are written as a JSON number array ahead of the summary
            // statistics. p999 holds the 99.9th percentile, and p50 holds the median.
            jsonGenerator.writeArray(snapshot.getValues(), 0, snapshot.getValues().length);
            jsonGenerator.writeNumberField("max", snapshot.getMax());
            jsonGenerator.writeNumberField("mean", snapshot.getMean());
            jsonGenerator.writeNumberField("min", snapshot.getMin());
            jsonGenerator.writeNumberField("p50", snapshot.getMedian());
            jsonGenerator.writeNumberField("p75", snapshot.get75thPercentile());
            jsonGenerator.writeNumberField("p95", snapshot.get95thPercentile());
            jsonGenerator.writeNumberField("p98", snapshot.get98thPercentile());
            jsonGenerator.writeNumberField("p99", snapshot.get99thPercentile());
            jsonGenerator.writeNumberField("p999", snapshot.get999thPercentile());
            jsonGenerator.writeNumberField("stdDev", snapshot.getStdDev());
            jsonGenerator.writeEndObject();

        }
    }

    static class MetricImplSerializer extends StdSerializer<MetricImpl> {
        private static final long serialVersionUID = -7154021059205792406L;

        MetricImplSerializer(Class<MetricImpl> t){
            super(t);
        }

        /**
         * The TypeSerializer is ignored, so no type id is added even when polymorphic typing
         * applies to MetricImpl. The output is then identical to plain serialize.
         */
        @Override
        public void serializeWithType(MetricImpl value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
            serialize(value, gen, serializers);
        }

        @Override
        public void serialize(MetricImpl metric, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {

            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("name", metric.getName());
            jsonGenerator.writeStringField("description", metric.getDescription());
            // These object fields are written through the mapper. The timestamps follow its date
            // settings, and the metric field is handled by the serializer registered for its
            // runtime class, such as CounterSerializer.
            jsonGenerator.writeObjectField("type", metric.getType());
            jsonGenerator.writeObjectField("lastUpdatedTimeStamp", metric.getLastUpdatedTimeStamp());
            jsonGenerator.writeObjectField("lastResetTimeStamp", metric.getLastResetTimeStamp());
            jsonGenerator.writeObjectField("metric", metric.getMetric());
            jsonGenerator.writeEndObject();

        }
    }

    static class InstantDeserializer extends StdDeserializer<Instant> {
        private static final long serialVersionUID = 6823859996195693383L;

        InstantDeserializer(){
            super(Instant.class);
        }

        @Override
        public Instant deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
            // Reads the whole node and parses its text as an ISO-8601 instant. Instant.parse
            // throws DateTimeParseException when the text is not in that form. The assertions are
            // checked only when assertions are enabled.
            JsonNode jsonNode = jsonParser.getCodec().readTree(jsonParser);
            assert jsonNode instanceof TextNode : jsonNode;
            String timestamp = jsonNode.asText();
            assert timestamp != null : jsonNode;
            return Instant.parse(timestamp);
        }
    }

    static class MetricDeserializer extends StdDeserializer<Metric> {
        private static final long serialVersionUID = 7534387641379073284L;
        /**
         * Maps each tag written by the serializers above to the bean class it is read into. The
         * map is filled once in the constructor.
         */
        private final Map<String, Class<? extends Metric>> propertyNameToType = new HashMap<>();


        MetricDeserializer(){
            super(Metric.class);
            propertyNameToType.put("COUNTER", CounterBean.class);
            propertyNameToType.put("GAUGE", GaugeBean.class);
            propertyNameToType.put("METER", MeterBean.class);
            propertyNameToType.put("TIMER", TimerBean.class);
            propertyNameToType.put("HISTOGRAM", HistogramBean.class);

        }

        @Override
        public Metric deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            ObjectMapper mapper = (ObjectMapper) p.getCodec();
            JsonNode rootNode = mapper.readTree(p);

            // The lookup is an exact, case-sensitive match, so a tag such as "counter" is not
            // found and leads to the IllegalArgumentException below.
            if(propertyNameToType.containsKey(rootNode.get("type").asText())){
                // treeToValue re-enters the mapper with the chosen bean class, so a "GAUGE" node
                // is then handled by GaugeDeserializer.
                return mapper.treeToValue(rootNode, propertyNameToType.get(rootNode.get("type").asText()));
            }
            else {
                throw new IllegalArgumentException( " could not infer to which class to deserialize " + rootNode );
            }
        }
    }

    static class GaugeDeserializer extends StdDeserializer<GaugeBean> {
        private static final long serialVersionUID = 508141007652898282L;

        GaugeDeserializer() {
            super(GaugeBean.class);
        }

        @Override
        public GaugeBean deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException {

            ObjectMapper mapper = (ObjectMapper) jsonParser.getCodec();
            JsonNode rootNode = mapper.readTree(jsonParser);

            try {
                // Loads the class named in value.@class, converts value.value to that class, and
                // casts the result to Serializable. For {"@class":"java.lang.Long","value":42},
                // this yields a GaugeBean holding Long 42. A class that is not Serializable causes
                // a ClassCastException.
                return new GaugeBean<>((Serializable) mapper.treeToValue(rootNode.get("value").get("value"), Class.forName(rootNode.get("value").get("@class").asText())));
            } catch (ClassNotFoundException e) {
                // Class.forName failures are rethrown unchecked, keeping only the exception
                // message, which names the class that was not found.
                throw new IllegalArgumentException(e.getMessage());
            }

        }
    }
}
