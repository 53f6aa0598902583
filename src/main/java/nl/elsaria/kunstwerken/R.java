package nl.elsaria.kunstwerken;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_action_locate=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int rws=0x7f020002;
    }
    public static final class id {
        public static final int aantaltextView=0x7f060013;
        public static final int berichten=0x7f060000;
        public static final int bomenTextView=0x7f060008;
        public static final int contact=0x7f060004;
        public static final int fibmap_logo=0x7f060007;
        public static final int infoBtn=0x7f06000a;
        public static final int ll=0x7f060006;
        public static final int locbutton=0x7f060009;
        public static final int main=0x7f060005;
        public static final int mapBtn=0x7f06000d;
        public static final int rlcallout=0x7f06000f;
        public static final int rndBtn=0x7f06000c;
        public static final int streetview=0x7f060002;
        public static final int textView1=0x7f060012;
        public static final int thewebView=0x7f060003;
        public static final int topBtn=0x7f06000e;
        public static final int treelatinname=0x7f060011;
        public static final int treename=0x7f060010;
        public static final int wiki=0x7f060001;
        public static final int zoekBtn=0x7f06000b;
        public static final int zoeklistview=0x7f060014;
    }
    public static final class layout {
        public static final int detail=0x7f030000;
        public static final int info=0x7f030001;
        public static final int main=0x7f030002;
        public static final int sqmi=0x7f030003;
        public static final int zoek=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class xml {
        public static final int countypop=0x7f040000;
    }
}
