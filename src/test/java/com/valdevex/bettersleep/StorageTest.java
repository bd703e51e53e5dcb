/*
 * Tests both DAOs against the app's database. The program store is checked for its empty list,
 * missing rows and update by id, and the sleep data store for add, ordering by id and delete. Ids
 * are read back after each add, not assumed, because the DAO assigns them.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdevex.bettersleep.bean.SleepData;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.dao.SleepDataDao;
import com.valdevex.bettersleep.dao.SleepProgramDao;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StorageTest extends AppTest {

    @Test
    public void programsStartEmptyAndAMissingRowIsNull() {
        SleepProgramDao dao = new SleepProgramDao(app);
        // An empty store still gives an ArrayList rather than null, and findById(-1) gives null.
        assertTrue(dao.findAllByIdAsc() instanceof ArrayList);
        assertEquals(0, dao.findAllByIdAsc().size());
        assertNull(dao.findById(-1));

        SleepProgram program = new SleepProgram();
        program.setName("A");
        dao.add(program);
        int id = dao.findAllByIdAsc().get(0).getId();
        program.setName("B");
        // An update aimed at an id with no row changes nothing and creates no row.
        dao.update(program, id + 1);
        assertEquals("A", dao.findById(id).getName());
        assertNull(dao.findById(id + 1));
        dao.update(program, id);
        assertEquals("B", dao.findById(id).getName());
        // The stored uuid stays equal to the one the program object carries.
        assertEquals(program.getUuid(), dao.findById(id).getUuid());
    }

    @Test
    public void nightsAreAddedListedInBothOrdersAndDeleted() {
        SleepDataDao dao = new SleepDataDao(app);
        // The arguments are the curve, start, end, -1, duration, synced flag and program id. The
        // second night has no program and is marked synced.
        dao.add(new double[] { 0.1, 0.9 }, 1000, 2000, -1, 1000, 0, 3);
        dao.add(new double[] { 0.5 }, 3000, 5000, -1, 2000, 1, -1);
        List<SleepData> asc = dao.findAllByIdAsc();
        List<SleepData> desc = dao.findAllByIdDesc();
        assertEquals(1000, asc.get(0).getStartTime());
        // In descending order the later-added night comes first.
        assertEquals(3000, desc.get(0).getStartTime());
        assertEquals(3, asc.get(0).getSleepProgramId());
        assertEquals(1, desc.get(0).getSynced());
        // The curve comes back as a double[] holding the values it was given.
        assertEquals(0.9, ((double[]) asc.get(0).getSleepCurve())[1], 0);

        // Deleting by id leaves only the other night.
        dao.delete(asc.get(0).getId());
        assertEquals(1, dao.findAllByIdAsc().size());
        assertEquals(3000, dao.findAllByIdAsc().get(0).getStartTime());
    }
}
