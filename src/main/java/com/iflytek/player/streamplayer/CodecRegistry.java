/*
 * Keeps one lazily created registry of the default codecs, each entry pairing a numeric format id
 * and the extension or MIME-type names it answers to with a decoder and an encoder helper.
 */
package com.iflytek.player.streamplayer;

public final class CodecRegistry {
	private static CodecRegistry instance = null;
	// 默认的解码器
	CodecEntry[] entries = new CodecEntry[] {
			new CodecEntry(1, new String[]{"mp3", "audio/mpeg", "audio/mp3"}, new Mp3Decoder2(), new Mp3Encoder2()),
			new CodecEntry(3, new String[]{"aac", "audio/aac"}, new AacDecoder(), new AacEncoder()),
			new CodecEntry(4, new String[]{"m4a", "audio/m4a", "audio/mp4a"}, new M4aDecoder(), new M4aEncoder()),
	};
	
	public static final CodecRegistry getInstance() {
		if(instance == null) {
			instance = new CodecRegistry();
		}
		return instance;
	}
	

	private CodecRegistry() {
	}
	
	/**
	 * Every entry built through this constructor starts enabled, and its fields stay fixed after
	 * construction.
	 */
	public static final class CodecEntry {
		
		final int formatId;
		final boolean enabled;
		final String[] mimeTypes;
		final Decoder decoder;
		final AudioFormatHelper encoder;

		public CodecEntry(int formatId, String[] mimeTypes, Decoder decoder, AudioFormatHelper encoder) {
			super();
			this.formatId = formatId;
			this.enabled = true;
			this.mimeTypes = mimeTypes;
			this.decoder = decoder;
			this.encoder = encoder;
		}
	}
}
