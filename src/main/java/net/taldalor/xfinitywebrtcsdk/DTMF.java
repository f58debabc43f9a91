package net.taldalor.xfinitywebrtcsdk;

/**
 * The DTMF tones a session can send; getName() is the tone text put in the "dtmf" session message.
 */
public class DTMF {

    public enum Tone {
        ONE("1"), TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9"),
        ZERO("0"), STAR("*"), POUND("#"), A("A"), B("B"), C("C"), D("D");

        private final String name;

        Tone(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
