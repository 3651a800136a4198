/*
 * Writes a 44-byte WAV header from five stored values: the chunk ids, the RIFF size, a 16-byte fmt
 * chunk, then the data chunk's size. write derives the block align and the byte rate from the
 * channel count, the sample size and the rate, and writeInt and writeShort send every number
 * little-endian.
 */
package com.selravo.balafon.audio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The plain 44-byte RIFF/WAVE header, little-endian, for numBytes of PCM data.
 */
public class WaveHeader {
    private short format;
    private short numChannels;
    private int sampleRate;
    private short bitsPerSample;
    private int numBytes;

    public WaveHeader(short format, short numChannels, int sampleRate, short bitsPerSample, int numBytes) {
        this.format = format;
        this.numChannels = numChannels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.numBytes = numBytes;
    }

    public void write(OutputStream out) throws IOException {
        // Bytes per sample frame, e.g. mono 16-bit gives 1 * 16 / 8 = 2, so the byte rate below is
        // 44100 * 2 = 88200.
        short blockAlign = (short) (numChannels * bitsPerSample / 8);

        writeId(out, "RIFF");
        // The RIFF size counts everything after these first 8 bytes: the remaining 36 header bytes
        // plus the data.
        writeInt(out, 36 + numBytes);
        writeId(out, "WAVE");
        writeId(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, format);
        writeShort(out, numChannels);
        writeInt(out, sampleRate);
        writeInt(out, sampleRate * blockAlign);
        writeShort(out, blockAlign);
        writeShort(out, bitsPerSample);
        writeId(out, "data");
        writeInt(out, numBytes);
    }

    private static void writeId(OutputStream out, String id) throws IOException {
        for (int i = 0; i < id.length(); i++) {
            // OutputStream.write keeps only the low 8 bits of each char, so an id comes out byte
            // for byte only when it is ASCII.
            out.write(id.charAt(i));
        }
    }

    private static void writeInt(OutputStream out, int val) throws IOException {
        // Each write keeps only the low 8 bits, so four shifted writes give the least significant
        // byte first, e.g. 16 becomes 10 00 00 00.
        out.write(val);
        out.write(val >> 8);
        out.write(val >> 16);
        out.write(val >> 24);
    }

    private static void writeShort(OutputStream out, short val) throws IOException {
        out.write(val);
        out.write(val >> 8);
    }
}
