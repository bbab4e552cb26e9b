package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import org.junit.jupiter.api.Test;

class RangeIntTest {

    @Test
    void keyGivesLevelRangeAndValueGivesCount() {
        JsonValue byLevel = new JsonReader().parse("{\"2-8\": 3, \"9\": 1}");

        RangeInt span = new RangeInt(byLevel.get("2-8"));
        assertEquals(2, span.min);
        assertEquals(8, span.max);
        assertEquals(3, span.value);

        RangeInt single = new RangeInt(byLevel.get("9"));
        assertEquals(9, single.min);
        assertEquals(9, single.max);
        assertEquals(1, single.value);
    }
}
