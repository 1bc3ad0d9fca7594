import static org.junit.Assert.assertEquals;

import javax.sound.midi.MidiSystem;

import org.junit.Test;

/** Reads the music that Main plays; no emulator is needed for that. */
public class MusicTest {

    @Test
    public void theMusicIsAMidiSequence() throws Exception {
        assertEquals(1, MidiSystem.getSequence(Main.class.getResourceAsStream("/game.mid")).getTracks().length);
    }
}
