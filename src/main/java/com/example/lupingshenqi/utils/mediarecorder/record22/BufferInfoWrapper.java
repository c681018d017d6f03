/*
 * Holds a MediaCodec.BufferInfo created by reflection and reads or writes its public offset, size,
 * flags and presentationTimeUs fields by name. The encoders make a fresh one for each
 * dequeueOutputBuffer call and pass getBufferInfo() to the codec to fill. They then read the
 * fields and pass the same object on to the callback's writeSampleData.
 */
package com.example.lupingshenqi.utils.mediarecorder.record22;

public final class BufferInfoWrapper {
    private Class<?> bufferInfoClass;
    private Object bufferInfo;

    public BufferInfoWrapper() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        this.bufferInfoClass = BufferInfoWrapper.getBufferInfoClass();
        // newInstance relies on BufferInfo's public no-argument constructor.
        this.bufferInfo = this.bufferInfoClass.newInstance();
    }

    public static Class<?> getBufferInfoClass() throws ClassNotFoundException {
        return Class.forName(ClassName.BufferInfo);
    }

    /**
     * Each accessor looks up the Field again on every call.
     */
    public int getOffset() throws IllegalAccessException, NoSuchFieldException {
        return this.bufferInfoClass.getField("offset").getInt(this.bufferInfo);
    }

    public void setSize(int size) throws IllegalAccessException, NoSuchFieldException {
        this.bufferInfoClass.getField("size").setInt(this.bufferInfo, size);
    }

    public void setPresentationTimeUs(long presentationTimeUs) throws IllegalAccessException, NoSuchFieldException {
        this.bufferInfoClass.getField("presentationTimeUs").setLong(this.bufferInfo, presentationTimeUs);
    }

    public int getSize() throws IllegalAccessException, NoSuchFieldException {
        return this.bufferInfoClass.getField("size").getInt(this.bufferInfo);
    }

    public long getPresentationTimeUs() throws IllegalAccessException, NoSuchFieldException {
        return this.bufferInfoClass.getField("presentationTimeUs").getLong(this.bufferInfo);
    }

    public int getFlags() throws IllegalAccessException, NoSuchFieldException {
        return this.bufferInfoClass.getField("flags").getInt(this.bufferInfo);
    }

    public Object getBufferInfo() {
        return this.bufferInfo;
    }
}
