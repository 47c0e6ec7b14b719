/*
 * Turns WebRTC StatsReport objects into a flat set of string statistics that callers read through
 * getters. parseStatsReport routes each report by its type and id to a parser for outgoing or
 * incoming ssrc streams, bandwidth estimation, or the active candidate pair. Each parser flattens
 * the report's values into a name-to-value map, copies annotated fields through
 * mapFieldToInstance, and then fills the bitrate fields itself. The bitrate trackers are instance
 * fields updated on every matching report, so their readings depend on the sequence of reports
 * this one instance has parsed. Every field keeps its last value until a later report of the same
 * kind overwrites it.
 */
package com.lorvevio.videochat.stats;

import android.os.SystemClock;

import com.lorvevio.core.helper.Lo;
import com.lorvevio.videochat.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.StatsReport;

/**
 * The RTCStatsReport class collects values from the report types: audio send, audio receive, video send, video receive, bwe, connection
 */
public class RTCStatsReport {

    /**
     * The six type tags are matched only between RTCFieldType annotations and the type argument
     * each parser passes to mapFieldToInstance. They are never compared with StatsReport.type, so
     * all that matters is that they agree within this class.
     */
    private static final String AUDIO_RCV_TYPE = "audio_rcv";
    private static final String AUDIO_SEND_TYPE = "audio_send";
    private static final String VIDEO_RCV_TYPE = "video_rcv";
    private static final String VIDEO_SEND_TYPE = "video_send";
    private static final String BWE_TYPE = "bwe";
    private static final String CONNECTION_TYPE = "connextion";

    //connection
    @RTCFieldType(type = CONNECTION_TYPE, value = "googRtt")
    private String connectionRoundTripTime;
    /**
     * This field and connectionSendBitrate carry no annotation, so mapFieldToInstance skips them.
     * parseConnectionStatsReport sets both from the connection trackers after each active
     * candidate pair report.
     */
    private String connectionReceivedBitrate;
    private String connectionSendBitrate;
    @RTCFieldType(type = CONNECTION_TYPE, value = "googLocalCandidateType")
    private String localCandidateType;
    @RTCFieldType(type = CONNECTION_TYPE, value = "googRemoteCandidateType")
    private String remoteCandidateType;
    @RTCFieldType(type = CONNECTION_TYPE, value = "googTransportType")
    private String transportType;
    /**
     * This is written only after parseConnectionStatsReport has checked that this same key equals
     * "true", so it stays null or holds "true".
     */
    @RTCFieldType(type = CONNECTION_TYPE, value = "googActiveConnection")
    private String transportConnectionIsActive;
    @RTCFieldType(type = CONNECTION_TYPE, value = "googReadable")
    private String readableIceRequest;
    @RTCFieldType(type = CONNECTION_TYPE, value = "googWritable")
    private String writableIceRequest;
    /**
     * The key packetsSent is shared with the video and audio send fields. The tag keeps a
     * connection report from writing into those fields, and keeps stream reports from writing into
     * this one.
     */
    @RTCFieldType(type = CONNECTION_TYPE, value = "packetsSent")
    private String packetsSent;
    @RTCFieldType(type = CONNECTION_TYPE, value = "packetsDiscardedOnSend")
    private String packetsDiscardedOnSend;
    @RTCFieldType(type = CONNECTION_TYPE, value = "localCandidateId")
    private String localCandidateID;
    @RTCFieldType(type = CONNECTION_TYPE, value = "googChannelId")
    private String channelID;
    @RTCFieldType(type = CONNECTION_TYPE, value = "googLocalAddress")
    private String localAddress;
    @RTCFieldType(type = CONNECTION_TYPE, value = "googRemoteAddress")
    private String remoteAddress;


    //bwe
    private String actualEncodingBitrate;
    /**
     * These bandwidth fields, along with actualEncodingBitrate above, have no annotation.
     * parseBweStatsReport converts their raw report values into text through
     * RTCBitrateTracker.bitrateStringForBitrate.
     */
    private String availableReceiveBandwidth;
    private String availableSendBandwidth;
    private String targetEncodingBitrate;
    @RTCFieldType(type = BWE_TYPE, value = "googBucketDelay")
    private String bucketDelay;
    @RTCFieldType(type = BWE_TYPE, value = "googRetransmitBitrate")
    private String retransmitBitrate;
    @RTCFieldType(type = BWE_TYPE, value = "googTransmitBitrate")
    private String transmitBitrate;

    /**
     * Video send fields are filled only from ssrc send reports whose googTrackId contains
     * "ARDAMSv0", so videoSendTrackID always contains that text once it is set.
     */
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "packetsLost")
    private String videoSendPacketsLost;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "packetsSent")
    private String videoSendPacketsSent;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googEncodeUsagePercent")
    private String videoSendEncodeUsagePercent;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googTrackId")
    private String videoSendTrackID;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googAvgEncodeMs")
    private String videoSendEncodeMs;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googFrameRateInput")
    private String videoSendInputFps;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googFrameHeightInput")
    private String videoSendInputHeight;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googFrameWidthInput")
    private String videoSendInputWidth;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googCodecName")
    private String videoSendCodec;
    /**
     * Not annotated; it is set only from videoSendBitrateTracker, and only after the bytesSent
     * parse succeeds.
     */
    private String videoSendBitrate;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googFrameRateSent")
    private String videoSendFps;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googFrameHeightSent")
    private String videoSendHeight;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googFrameWidthSent")
    private String videoSendWidth;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googNacksReceived")
    private String videoSendNacksReceived;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googPlisReceived")
    private String videoSendPlisReceived;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googViewLimitedResolution")
    private String videoSendViewLimitedResolution;
    @RTCFieldType(type = VIDEO_SEND_TYPE, value = "googCpuLimitedResolution")
    private String videoSendCpuLimitedResolution;

    //video received
    @RTCFieldType(type = VIDEO_RCV_TYPE, value = "googDecodeMs")
    private String videoReceivedDecodeMs;
    @RTCFieldType(type = VIDEO_RCV_TYPE, value = "googFrameRateDecoded")
    private String videoReceivedDecodedFps;
    @RTCFieldType(type = VIDEO_RCV_TYPE, value = "googFrameRateOutput")
    private String videoReceivedOutputFps;
    /**
     * Not annotated; it is set from videoReceivedBitrateTracker after bytesReceived is parsed.
     */
    private String videoReceivedBitrate;
    @RTCFieldType(type = VIDEO_RCV_TYPE, value = "googFrameRateReceived")
    private String videoReceivedFps;
    @RTCFieldType(type = VIDEO_RCV_TYPE, value = "googFrameHeightReceived")
    private String videoReceivedHeight;
    @RTCFieldType(type = VIDEO_RCV_TYPE, value = "googFrameWidthReceived")
    private String videoReceivedWidth;

    //audio send
    private String audioSendBitrate;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "audioInputLevel")
    private String audioSendInputLevel;
    /**
     * This is tagged AUDIO_RCV_TYPE, so parseAudioRecvStatsReport fills it even though it sits
     * among the audio send fields.
     */
    @RTCFieldType(type = AUDIO_RCV_TYPE, value = "audioOutputLevel")
    private String audioReceiveOutputLevel;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "bytesSent")
    private String audioSendBytesSent;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "packetsLost")
    private String audioSendPacketsLost;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "packetsSent")
    private String audioSendPacketsSent;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "googCodecName")
    private String audioSendCodec;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "googTrackId")
    private String audioSendTrackID;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "googEchoCancellationQualityMin")
    private String audioSendEchoCancellationQualityMin;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "googEchoCancellationEchoDelayMedian")
    private String audioSendEchoCancellationEchoDelayMedian;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "googEchoCancellationEchoDelayStdDev")
    private String audioSendEchoCancellationEchoDelayStdDev;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "googEchoCancellationReturnLoss")
    private String audioSendEchoCancellationReturnLoss;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "googEchoCancellationReturnLossEnhancement")
    private String audioSendEchoCancellationReturnLossEnhancement;
    @RTCFieldType(type = AUDIO_SEND_TYPE, value = "googJitterReceived")
    private String audioSendJitterReceived;

    //audio received
    @RTCFieldType(type = AUDIO_RCV_TYPE, value = "googCurrentDelayMs")
    private String audioReceivedCurrentDelay;
    @RTCFieldType(type = AUDIO_RCV_TYPE, value = "packetsLost")
    private String audioReceivedPacketsLost;
    @RTCFieldType(type = AUDIO_RCV_TYPE, value = "packetsReceived")
    private String audioReceivedPacketsReceived;
    @RTCFieldType(type = AUDIO_RCV_TYPE, value = "googTrackId")
    private String audioReceivedTrackId;
    @RTCFieldType(type = AUDIO_RCV_TYPE, value = "googSpeechExpandRate")
    private String audioReceivedExpandRate;
    /**
     * Not annotated; it is set from audioReceivedBitrateTracker after bytesReceived is parsed.
     */
    private String audioReceivedBitrate;
    @RTCFieldType(type = AUDIO_RCV_TYPE, value = "googCodecName")
    private String audioReceivedCodec;

    /**
     * There is one tracker per byte counter, and each is fed by exactly one parser, so audio,
     * video and connection readings in each direction never mix. Their state lives on this
     * instance, so each reading depends on every earlier update to the same tracker.
     */
    private RTCBitrateTracker audioReceivedBitrateTracker = new RTCBitrateTracker();
    private RTCBitrateTracker audioSendBitrateTracker = new RTCBitrateTracker();
    private RTCBitrateTracker connectionReceivedBitrateTracker = new RTCBitrateTracker();
    private RTCBitrateTracker connectionSendBitrateTracker = new RTCBitrateTracker();
    private RTCBitrateTracker videoReceivedBitrateTracker = new RTCBitrateTracker();
    private RTCBitrateTracker videoSendBitrateTracker = new RTCBitrateTracker();


    /**
     * Walks the fields declared on RTCStatsReport. For each field that carries RTCFieldType, has a
     * tag equal to type, and has its key present in report, it writes the report's string into
     * that field on instance via ReflectionUtils. Other fields are left untouched, so an absent
     * key keeps the value from an earlier report. For example, a video send map with
     * packetsSent=120 sets videoSendPacketsSent to "120" but leaves packetsSent and
     * audioSendPacketsSent alone, because their tags differ.
     */
    public static void mapFieldToInstance(Map<String, String> report, String type, RTCStatsReport instance) {
        Lo.g("mapFieldToInstance");
        // getDeclaredFields includes private fields but not inherited ones, and its order is
        // unspecified. The order does not matter here, because each annotated field is written at
        // most once per call.
        for (Field field : RTCStatsReport.class.getDeclaredFields()) {
            RTCFieldType rtcFieldType = field.getAnnotation(RTCFieldType.class);
            if (rtcFieldType != null) {
                String reportFieldValue = report.get(rtcFieldType.value());
                // The key is looked up before the tag is checked, so a missing key and a foreign
                // tag end in the same skip. A present key whose value is an empty string is still
                // written.
                if (reportFieldValue != null && rtcFieldType.type().equals(type)) {
                    ReflectionUtils.setObjectField(field, instance, reportFieldValue);
                }

            }
        }
    }

    /**
     * Parses the raw text as a double and formats it with
     * RTCBitrateTracker.bitrateStringForBitrate. A null argument makes Double.valueOf throw
     * NullPointerException, and non-numeric text makes it throw NumberFormatException; either
     * exception leaves through parseBweStatsReport to its caller.
     */
    private String getDoubleBitrateValue(String incomeValue) {
        return RTCBitrateTracker.bitrateStringForBitrate(Double.valueOf(incomeValue));
    }

    /**
     * Handles googCandidatePair reports, using only a pair whose googActiveConnection is exactly
     * "true". Inactive pairs return before anything is written, so when there are several pairs
     * the fields show the active one and the trackers see only its counters.
     */
    private void parseConnectionStatsReport(StatsReport statsReport) {
        Lo.g("parseConnectionStatsReport");
        Map<String, String> report = getReportMap(statsReport);

        // Calling equals on the literal keeps a missing key from throwing; a null value simply
        // counts as inactive.
        boolean connectionActive = "true".equals(report.get("googActiveConnection"));

        if (!connectionActive) {
            return;
        }
        // String fields are copied before the byte counters are parsed. If a counter is missing,
        // the copied fields are already updated while both bitrates keep their old values.
        mapFieldToInstance(report, CONNECTION_TYPE, this);

        //get information for bitrates
        String connectionReceivedBytes = report.get("bytesReceived");
        // Long.parseLong throws NumberFormatException when the key is missing.
        long receivedBytes = Long.parseLong(connectionReceivedBytes);

        // The tracker is updated before getValue is read, so the stored text includes this
        // report's counter.
        connectionReceivedBitrateTracker.updateBitrate(receivedBytes);

        connectionReceivedBitrate = connectionReceivedBitrateTracker.getValue();

        // The send counter is parsed only after the received bitrate is stored. A missing
        // bytesSent therefore leaves connectionReceivedBitrate updated and connectionSendBitrate
        // unchanged.
        String connectionSendBytes = report.get("bytesSent");
        long sendBytes = Long.parseLong(connectionSendBytes);
        connectionSendBitrateTracker.updateBitrate(sendBytes);
        connectionSendBitrate = connectionSendBitrateTracker.getValue();
    }

    /**
     * Flattens the report's values array into a name-to-value map. If a name repeats, HashMap.put
     * keeps the later value; an empty array gives an empty map, on which each later byte-counter
     * parse fails.
     */
    private Map<String, String> getReportMap(StatsReport statsReport) {
        Map<String, String> report = new HashMap<>();
        for (StatsReport.Value value : statsReport.values) {
            report.put(value.name, value.value);
        }
        return report;
    }

    /**
     * Splits ssrc send reports between video and audio by track id. A report without googTrackId,
     * or with one that does not contain "ARDAMSv0", goes to the audio path, which needs bytesSent
     * just as the video path does.
     */
    private void parseSendSsrcStatsReport(StatsReport statsReport) {
        Lo.g("parseSendSsrcStatsReport");
        Map<String, String> report = getReportMap(statsReport);

        String reportTrackId = report.get("googTrackId");

        boolean isVideoSend = reportTrackId != null && reportTrackId.contains("ARDAMSv0");
        if (isVideoSend) {
            // The chosen parser takes the StatsReport rather than this map and builds its own map
            // again from the same values.
            parseVideoSendStatsReport(statsReport);
        } else {
			parseAudioSendStatsReport(statsReport);
        }
    }

    /**
     * Copies the VIDEO_SEND_TYPE fields, then derives videoSendBitrate from the bytesSent counter.
     */
    private void parseVideoSendStatsReport(StatsReport statsReport) {
		Map<String, String> report = getReportMap(statsReport);

        Lo.g("parseVideoSendStatsReport: report=" + report.toString());

        // Two SystemClock.uptimeMillis readings bracket the copy and bitrate steps; their
        // difference in milliseconds is the only use made of either reading.
        long timeStarts = SystemClock.uptimeMillis();

        mapFieldToInstance(report, VIDEO_SEND_TYPE, this);

        String sendBytes = report.get("bytesSent");
        // Same parse rules as the connection counters: a missing key throws.
        long sentBytes = Long.parseLong(sendBytes);
        videoSendBitrateTracker.updateBitrate(sentBytes);
        videoSendBitrate = videoSendBitrateTracker.getValue();

        long timeFinishes = SystemClock.uptimeMillis();

        Lo.g("time measure=" + (timeFinishes - timeStarts));
    }

	/**
	 * Mirrors parseVideoSendStatsReport under the audio tag. audioSendBytesSent receives the raw
	 * bytesSent text through its annotation, and the same value is parsed again here for the
	 * tracker.
	 */
	private void parseAudioSendStatsReport(StatsReport statsReport) {
		Map<String, String> report = getReportMap(statsReport);

        Lo.g("parseAudioSendStatsReport: report=" + report.toString());

        long timeStarts = SystemClock.uptimeMillis();

        mapFieldToInstance(report, AUDIO_SEND_TYPE, this);

        String sendBytes = report.get("bytesSent");
        // A missing key throws.
        long sentBytes = Long.parseLong(sendBytes);
        audioSendBitrateTracker.updateBitrate(sentBytes);
        audioSendBitrate = audioSendBitrateTracker.getValue();

        long timeFinishes = SystemClock.uptimeMillis();

        Lo.g("time measure=" + (timeFinishes - timeStarts));
    }

    /**
     * Receives the map already built by parseRecvSsrcStatsReport. Besides the audio receive
     * fields, this call also fills audioReceiveOutputLevel, which shares the AUDIO_RCV_TYPE tag.
     */
    private void parseAudioRecvStatsReport(Map<String, String> report) {
        Lo.g("parseAudioRecvStatsReport");
        //get simple information
        mapFieldToInstance(report, AUDIO_RCV_TYPE, this);

        String recvBytes = report.get("bytesReceived");
        // A missing bytesReceived throws here, after the string fields are already stored.
        long receivedBytes = Long.parseLong(recvBytes);
        audioReceivedBitrateTracker.updateBitrate(receivedBytes);
        audioReceivedBitrate = audioReceivedBitrateTracker.getValue();
    }

    /**
     * This is reached only when googFrameWidthReceived exists, so each call overwrites
     * videoReceivedWidth. The other video receive keys may be absent, and those fields then keep
     * their older values.
     */
    private void parseVideoRecvStatsReport(Map<String, String> report) {
        Lo.g("parseVideoRecvStatsReport");
        //get simple information
        mapFieldToInstance(report, VIDEO_RCV_TYPE, this);

        String recvBytes = report.get("bytesReceived");
        // A missing bytesReceived throws here, after the string fields are already stored.
        long receivedBytes = Long.parseLong(recvBytes);

        videoReceivedBitrateTracker.updateBitrate(receivedBytes);
        videoReceivedBitrate = videoReceivedBitrateTracker.getValue();
    }


    /**
     * Splits ssrc receive reports by whether googFrameWidthReceived is present: any value, even an
     * empty string, selects video, and only a missing key selects audio. For example, a map with
     * googFrameWidthReceived=640 and bytesReceived=5000 goes to parseVideoRecvStatsReport.
     */
    private void parseRecvSsrcStatsReport(StatsReport statsReport) {
        Lo.g("parseRecvSsrcStatsReport");

        Map<String, String> report = getReportMap(statsReport);
        String receivedFrameWidth = report.get("googFrameWidthReceived");
        boolean isVideoReceived = null != receivedFrameWidth;
        if (isVideoReceived) {
            parseVideoRecvStatsReport(report);
        } else {
            parseAudioRecvStatsReport(report);
        }
    }

    /**
     * Copies the annotated bwe fields, then converts four estimate keys in order. If
     * googActualEncBitrate is missing, the two available-bandwidth fields are already updated when
     * the exception leaves, and targetEncodingBitrate is not touched.
     */
    private void parseBweStatsReport(StatsReport statsReport) {
        Lo.g("parseBweStatsReport");

        Map<String, String> report = getReportMap(statsReport);
        mapFieldToInstance(report, BWE_TYPE, this);

        availableSendBandwidth = getDoubleBitrateValue(report.get("googAvailableSendBandwidth"));
        availableReceiveBandwidth = getDoubleBitrateValue(report.get("googAvailableReceiveBandwidth"));
        actualEncodingBitrate = getDoubleBitrateValue(report.get("googActualEncBitrate"));
        targetEncodingBitrate = getDoubleBitrateValue(report.get("googTargetEncBitrate"));
    }

    /**
     * Entry point for one report. Ssrc reports need type "ssrc" and an id containing "ssrc";
     * "send" is tested first, so an id holding both words takes the send path, and one holding
     * neither is dropped. The bwe branch needs the id to equal "bweforvideo" exactly, whatever the
     * type. Any other report, including an ssrc-typed one whose id lacks "ssrc", is checked only
     * for type googCandidatePair. Exceptions from the parsers are not caught here.
     */
    public void parseStatsReport(org.webrtc.StatsReport statsReport) {
        Lo.g("parseStatsReport");
        String type = statsReport.type;
        String id = statsReport.id;
        // type and id are dereferenced directly, so a null type throws at once and a null id
        // throws at its first use.
        if (type.equals("ssrc") && id.contains("ssrc")) {
            if (id.contains("send")) {
                parseSendSsrcStatsReport(statsReport);
            } else if (id.contains("recv")) {
                parseRecvSsrcStatsReport(statsReport);
            }
        } else if (id.equals("bweforvideo")) {
            parseBweStatsReport(statsReport);
        } else if (type.equals("googCandidatePair")) {
            parseConnectionStatsReport(statsReport);
        }
    }

    /**
     * Each getter returns the latest stored string, or null when no matching report has set the
     * field yet. The getters do no parsing or formatting of their own.
     */
    public String getActualEncodingBitrate() {
        return actualEncodingBitrate;
    }

    /**
     * Filled from audio receive reports, not from audio send reports.
     */
    public String getAudioReceiveOutputLevel() {
        return audioReceiveOutputLevel;
    }

    public String getAudioReceivedBitrate() {
        return audioReceivedBitrate;
    }

    public String getAudioReceivedCodec() {
        return audioReceivedCodec;
    }

    public String getAudioReceivedCurrentDelay() {
        return audioReceivedCurrentDelay;
    }

    public String getAudioReceivedExpandRate() {
        return audioReceivedExpandRate;
    }

    public String getAudioReceivedPacketsLost() {
        return audioReceivedPacketsLost;
    }

    public String getAudioReceivedPacketsReceived() {
        return audioReceivedPacketsReceived;
    }

    public String getAudioReceivedTrackId() {
        return audioReceivedTrackId;
    }

    /**
     * Text from audioSendBitrateTracker.getValue after the most recent audio send report that had
     * a parseable bytesSent.
     */
    public String getAudioSendBitrate() {
        return audioSendBitrate;
    }

    /**
     * The raw bytesSent text of the last audio send report, the same counter the audio send
     * tracker was fed.
     */
    public String getAudioSendBytesSent() {
        return audioSendBytesSent;
    }

    public String getAudioSendCodec() {
        return audioSendCodec;
    }

    public String getAudioSendEchoCancellationEchoDelayMedian() {
        return audioSendEchoCancellationEchoDelayMedian;
    }

    public String getAudioSendEchoCancellationEchoDelayStdDev() {
        return audioSendEchoCancellationEchoDelayStdDev;
    }

    public String getAudioSendEchoCancellationQualityMin() {
        return audioSendEchoCancellationQualityMin;
    }

    public String getAudioSendEchoCancellationReturnLoss() {
        return audioSendEchoCancellationReturnLoss;
    }

    public String getAudioSendEchoCancellationReturnLossEnhancement() {
        return audioSendEchoCancellationReturnLossEnhancement;
    }

    public String getAudioSendInputLevel() {
        return audioSendInputLevel;
    }

    public String getAudioSendJitterReceived() {
        return audioSendJitterReceived;
    }

    public String getAudioSendPacketsLost() {
        return audioSendPacketsLost;
    }

    public String getAudioSendPacketsSent() {
        return audioSendPacketsSent;
    }

    /**
     * This never contains "ARDAMSv0", because reports whose track id contains it take the video
     * path.
     */
    public String getAudioSendTrackID() {
        return audioSendTrackID;
    }

    public String getAvailableReceiveBandwidth() {
        return availableReceiveBandwidth;
    }

    /**
     * Formatted by bitrateStringForBitrate from googAvailableSendBandwidth, so it is not the raw
     * report value.
     */
    public String getAvailableSendBandwidth() {
        return availableSendBandwidth;
    }

    public String getBucketDelay() {
        return bucketDelay;
    }

    public String getChannelID() {
        return channelID;
    }

    /**
     * Reflects only candidate pairs whose googActiveConnection was "true".
     */
    public String getConnectionReceivedBitrate() {
        return connectionReceivedBitrate;
    }

    public String getConnectionRoundTripTime() {
        return connectionRoundTripTime;
    }

    public String getConnectionSendBitrate() {
        return connectionSendBitrate;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getLocalCandidateID() {
        return localCandidateID;
    }

    public String getLocalCandidateType() {
        return localCandidateType;
    }

    public String getPacketsDiscardedOnSend() {
        return packetsDiscardedOnSend;
    }

    /**
     * This is the connection-level packetsSent; per-stream counts come from
     * getAudioSendPacketsSent and getVideoSendPacketsSent.
     */
    public String getPacketsSent() {
        return packetsSent;
    }

    public String getReadableIceRequest() {
        return readableIceRequest;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getRemoteCandidateType() {
        return remoteCandidateType;
    }

    public String getRetransmitBitrate() {
        return retransmitBitrate;
    }

    public String getTargetEncodingBitrate() {
        return targetEncodingBitrate;
    }

    public String getTransmitBitrate() {
        return transmitBitrate;
    }

    public String getTransportConnectionIsActive() {
        return transportConnectionIsActive;
    }

    public String getTransportType() {
        return transportType;
    }

    public String getVideoReceivedBitrate() {
        return videoReceivedBitrate;
    }

    public String getVideoReceivedDecodeMs() {
        return videoReceivedDecodeMs;
    }

    public String getVideoReceivedDecodedFps() {
        return videoReceivedDecodedFps;
    }

    public String getVideoReceivedFps() {
        return videoReceivedFps;
    }

    public String getVideoReceivedHeight() {
        return videoReceivedHeight;
    }

    public String getVideoReceivedOutputFps() {
        return videoReceivedOutputFps;
    }

    /**
     * Set on every video receive report, because its key is what selects that path.
     */
    public String getVideoReceivedWidth() {
        return videoReceivedWidth;
    }

    public String getVideoSendBitrate() {
        return videoSendBitrate;
    }

    public String getVideoSendCodec() {
        return videoSendCodec;
    }

    public String getVideoSendCpuLimitedResolution() {
        return videoSendCpuLimitedResolution;
    }

    public String getVideoSendEncodeMs() {
        return videoSendEncodeMs;
    }

    public String getVideoSendEncodeUsagePercent() {
        return videoSendEncodeUsagePercent;
    }

    public String getVideoSendFps() {
        return videoSendFps;
    }

    public String getVideoSendHeight() {
        return videoSendHeight;
    }

    public String getVideoSendInputFps() {
        return videoSendInputFps;
    }

    public String getVideoSendInputHeight() {
        return videoSendInputHeight;
    }

    public String getVideoSendInputWidth() {
        return videoSendInputWidth;
    }

    public String getVideoSendNacksReceived() {
        return videoSendNacksReceived;
    }

    public String getVideoSendPacketsLost() {
        return videoSendPacketsLost;
    }

    public String getVideoSendPacketsSent() {
        return videoSendPacketsSent;
    }

    public String getVideoSendPlisReceived() {
        return videoSendPlisReceived;
    }

    public String getVideoSendTrackID() {
        return videoSendTrackID;
    }

    public String getVideoSendViewLimitedResolution() {
        return videoSendViewLimitedResolution;
    }

    public String getVideoSendWidth() {
        return videoSendWidth;
    }

    public String getWritableIceRequest() {
        return writableIceRequest;
    }

    @Override
    public String toString() {
        // Lists the string fields with their current values, wrapping each in quotes; a field that
        // was never set appears as 'null', and the trackers are left out.
        return "RTCStatsReport{" +
                "connectionReceivedBitrate='" + connectionReceivedBitrate + '\'' +
                ", connectionRoundTripTime='" + connectionRoundTripTime + '\'' +
                ", connectionSendBitrate='" + connectionSendBitrate + '\'' +
                ", localCandidateType='" + localCandidateType + '\'' +
                ", remoteCandidateType='" + remoteCandidateType + '\'' +
                ", transportType='" + transportType + '\'' +
                ", transportConnectionIsActive='" + transportConnectionIsActive + '\'' +
                ", readableIceRequest='" + readableIceRequest + '\'' +
                ", writableIceRequest='" + writableIceRequest + '\'' +
                ", packetsSent='" + packetsSent + '\'' +
                ", packetsDiscardedOnSend='" + packetsDiscardedOnSend + '\'' +
                ", localCandidateID='" + localCandidateID + '\'' +
                ", channelID='" + channelID + '\'' +
                ", localAddress='" + localAddress + '\'' +
                ", remoteAddress='" + remoteAddress + '\'' +
                ", actualEncodingBitrate='" + actualEncodingBitrate + '\'' +
                ", availableReceiveBandwidth='" + availableReceiveBandwidth + '\'' +
                ", availableSendBandwidth='" + availableSendBandwidth + '\'' +
                ", targetEncodingBitrate='" + targetEncodingBitrate + '\'' +
                ", bucketDelay='" + bucketDelay + '\'' +
                ", retransmitBitrate='" + retransmitBitrate + '\'' +
                ", transmitBitrate='" + transmitBitrate + '\'' +
                ", videoSendPacketsLost='" + videoSendPacketsLost + '\'' +
                ", videoSendPacketsSent='" + videoSendPacketsSent + '\'' +
                ", videoSendEncodeUsagePercent='" + videoSendEncodeUsagePercent + '\'' +
                ", videoSendTrackID='" + videoSendTrackID + '\'' +
                ", videoSendEncodeMs='" + videoSendEncodeMs + '\'' +
                ", videoSendInputFps='" + videoSendInputFps + '\'' +
                ", videoSendInputHeight='" + videoSendInputHeight + '\'' +
                ", videoSendInputWidth='" + videoSendInputWidth + '\'' +
                ", videoSendCodec='" + videoSendCodec + '\'' +
                ", videoSendBitrate='" + videoSendBitrate + '\'' +
                ", videoSendFps='" + videoSendFps + '\'' +
                ", videoSendHeight='" + videoSendHeight + '\'' +
                ", videoSendWidth='" + videoSendWidth + '\'' +
                ", videoSendNacksReceived='" + videoSendNacksReceived + '\'' +
                ", videoSendPlisReceived='" + videoSendPlisReceived + '\'' +
                ", videoSendViewLimitedResolution='" + videoSendViewLimitedResolution + '\'' +
                ", videoSendCpuLimitedResolution='" + videoSendCpuLimitedResolution + '\'' +
                ", videoReceivedDecodeMs='" + videoReceivedDecodeMs + '\'' +
                ", videoReceivedDecodedFps='" + videoReceivedDecodedFps + '\'' +
                ", videoReceivedOutputFps='" + videoReceivedOutputFps + '\'' +
                ", videoReceivedBitrate='" + videoReceivedBitrate + '\'' +
                ", videoReceivedFps='" + videoReceivedFps + '\'' +
                ", videoReceivedHeight='" + videoReceivedHeight + '\'' +
                ", videoReceivedWidth='" + videoReceivedWidth + '\'' +
                ", audioSendBitrate='" + audioSendBitrate + '\'' +
                ", audioSendInputLevel='" + audioSendInputLevel + '\'' +
                ", audioReceiveOutputLevel='" + audioReceiveOutputLevel + '\'' +
                ", audioSendBytesSent='" + audioSendBytesSent + '\'' +
                ", audioSendPacketsLost='" + audioSendPacketsLost + '\'' +
                ", audioSendPacketsSent='" + audioSendPacketsSent + '\'' +
                ", audioSendCodec='" + audioSendCodec + '\'' +
                ", audioSendTrackID='" + audioSendTrackID + '\'' +
                ", audioSendEchoCancellationQualityMin='" + audioSendEchoCancellationQualityMin + '\'' +
                ", audioSendEchoCancellationEchoDelayMedian='" + audioSendEchoCancellationEchoDelayMedian + '\'' +
                ", audioSendEchoCancellationEchoDelayStdDev='" + audioSendEchoCancellationEchoDelayStdDev + '\'' +
                ", audioSendEchoCancellationReturnLoss='" + audioSendEchoCancellationReturnLoss + '\'' +
                ", audioSendEchoCancellationReturnLossEnhancement='" + audioSendEchoCancellationReturnLossEnhancement + '\'' +
                ", audioSendJitterReceived='" + audioSendJitterReceived + '\'' +
                ", audioReceivedCurrentDelay='" + audioReceivedCurrentDelay + '\'' +
                ", audioReceivedPacketsLost='" + audioReceivedPacketsLost + '\'' +
                ", audioReceivedPacketsReceived='" + audioReceivedPacketsReceived + '\'' +
                ", audioReceivedTrackId='" + audioReceivedTrackId + '\'' +
                ", audioReceivedExpandRate='" + audioReceivedExpandRate + '\'' +
                ", audioReceivedBitrate='" + audioReceivedBitrate + '\'' +
                ", audioReceivedCodec='" + audioReceivedCodec + '\'' +
                '}';
    }
}
