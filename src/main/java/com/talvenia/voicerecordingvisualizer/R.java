package com.talvenia.voicerecordingvisualizer;

public final class R {
    public static final class anim {
        public static final int anim_wave=0x7f05000a;
    }
    public static final class attr {
        public static final int numColumns = 0x7f010152;
        public static final int renderColor = 0x7f010153;
        public static final int renderRange = 0x7f010154;
        public static final int renderType = 0x7f010155;
    }
    public static final class dimen {
        public static final int spacing_large = 0x7f080087;
        public static final int spacing_medium = 0x7f080088;
        public static final int spacing_small = 0x7f080089;
        public static final int spacing_xlarge = 0x7f08008a;
        public static final int spacing_xsmall = 0x7f08008b;
    }
    public static final class id {
        public static final int bar=0x7f0b0043;
        public static final int both=0x7f0b0042;
        public static final int bottom=0x7f0b001f;
        public static final int fade=0x7f0b0044;
        public static final int pixel=0x7f0b0045;
        public static final int top=0x7f0b0028;
    }
    public static final class styleable {
        /** Attributes that can be used with a visualizerView.
         @see #visualizerView_numColumns
         @see #visualizerView_renderColor
         @see #visualizerView_renderRange
         @see #visualizerView_renderType
         */
        public static final int[] visualizerView = {
                0x7f010152, 0x7f010153, 0x7f010154, 0x7f010155
        };
        /**
         * <p>This symbol is the offset where the {@link com.talvenia.voicerecordingvisualizer.R.attr#numColumns}
         * attribute's value can be found in the {@link #visualizerView} array.
         */
        public static final int visualizerView_numColumns = 0;
        /**
         * <p>This symbol is the offset where the {@link com.talvenia.voicerecordingvisualizer.R.attr#renderColor}
         * attribute's value can be found in the {@link #visualizerView} array.
         */
        public static final int visualizerView_renderColor = 1;
        /**
         * <p>This symbol is the offset where the {@link com.talvenia.voicerecordingvisualizer.R.attr#renderRange}
         * attribute's value can be found in the {@link #visualizerView} array.
         */
        public static final int visualizerView_renderRange = 2;
        /**
         * <p>This symbol is the offset where the {@link com.talvenia.voicerecordingvisualizer.R.attr#renderType}
         * attribute's value can be found in the {@link #visualizerView} array.
         */
        public static final int visualizerView_renderType = 3;
    }
}
