/*
 * Robolectric tests of DatabaseHelper's code table. They cover single and bulk inserts, the order
 * getCodes returns, updates matched by id, the two delete paths, and rollback of bulk writes that
 * fail partway. Each test takes a helper from TestApp after reset. The codes() helper reduces the
 * table to "code:basket" strings, so the whole table can be compared in one assertion.
 */
package coupon.code.arbys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import coupon.code.arbys.database.CodeItem;
import coupon.code.arbys.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper database;

    @Before
    public void setUp() {
        TestApp.reset();
        database = TestApp.database();
    }

    /**
     * Keeps the order getCodes returns, so the list assertions also check ordering.
     */
    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (CodeItem item : database.getCodes()) {
            codes.add(item.getCode() + ":" + item.getBasket());
        }
        return codes;
    }

    @Test
    public void storesReadsUpdatesAndDeletesCodes() {
        long id = database.createCode(TestApp.code("single", "ONE", "no", "no"));
        database.createCodes(Arrays.asList(TestApp.code("zeta", "Z", "yes", "no"), TestApp.code("alpha", "A", "no", "yes")));
        // The rows were inserted as ONE, Z, A, but getCodes returns them as A, ONE, Z.
        assertEquals(Arrays.asList("A:yes", "ONE:no", "Z:no"), codes());

        // Index 1 is the ONE row, so its id must equal the one createCode returned. The other
        // fields are the values TestApp.code fills in.
        CodeItem read = database.getCodes().get(1);
        assertEquals(id, read.getId());
        assertEquals("single", read.getDetail());
        assertEquals(10, read.getUsed());
        assertEquals(5, read.getLiked());
        assertEquals("Verified", read.getStatus());
        assertEquals("90%", read.getSuccess());
        assertEquals("today", read.getWorked());
        assertEquals("2027-01-01", read.getExpiration());

        read.setBasket("yes");
        // updateCode returns the number of rows changed, which is 1 for an id that exists.
        assertEquals(1, database.updateCode(read));
        List<CodeItem> all = database.getCodes();
        all.get(0).setBasket("no");
        all.get(2).setBasket("yes");
        // Bulk update of all three rows: A becomes no, ONE keeps the yes set above, and Z becomes
        // yes.
        database.updateCodes(all.subList(0, 3));
        assertEquals(Arrays.asList("A:no", "ONE:yes", "Z:yes"), codes());

        // Only A, the one row with basket "no", is removed; the rows with basket "yes" stay.
        database.deleteOnlineCodes();
        assertEquals(Arrays.asList("ONE:yes", "Z:yes"), codes());
        // Deleting by id removes ONE, then deleteCodes empties the table.
        database.deleteCode(id);
        assertEquals(Arrays.asList("Z:yes"), codes());
        database.deleteCodes();
        assertTrue(codes().isEmpty());
    }

    @Test
    public void updatesMatchOnlyTheirOwnId() {
        database.createCodes(Arrays.asList(TestApp.code("one", "1", "no", "no"), TestApp.code("two", "2", "no", "no")));
        CodeItem missing = TestApp.code("ghost", "G", "no", "yes");
        // No row has this id, so neither update path may change anything.
        missing.setId(999);

        // An unmatched id reports 0 rows changed.
        assertEquals(0, database.updateCode(missing));
        database.updateCodes(Arrays.asList(missing));
        assertEquals(Arrays.asList("1:no", "2:no"), codes());
    }

    @Test
    public void bulkWritesRefusingAnItemWithoutAFieldRollBackAndEndTheirTransaction() {
        CodeItem incomplete = TestApp.code("two", "2", "no", "no");
        // A null expiration makes the helper refuse this item with IllegalArgumentException.
        incomplete.setExpiration(null);
        try {
            database.createCodes(Arrays.asList(TestApp.code("one", "1", "no", "no"), incomplete));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The transaction must have ended even though the write threw. The first item, written
        // before the failure, must be rolled back too.
        assertFalse(database.getWritableDatabase().inTransaction());
        assertTrue(codes().isEmpty());

        database.createCode(TestApp.code("one", "1", "no", "no"));
        CodeItem stored = database.getCodes().get(0);
        stored.setBasket("yes");
        try {
            // The stored row's basket change comes before the failing item and must also roll
            // back, leaving 1:no.
            database.updateCodes(Arrays.asList(stored, incomplete));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(database.getWritableDatabase().inTransaction());
        assertEquals(Arrays.asList("1:no"), codes());
    }
}
