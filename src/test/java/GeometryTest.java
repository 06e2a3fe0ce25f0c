/*
 * Checks PgGeometry and Box directly, without key events: which viewers hear a change, how the
 * dimension sets mode, style and default coefficients, which state a Command takes on attach and
 * update, and how reflection copies are named, copied and listed.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The geometry model, its displays, its state and its copies.
 */
class GeometryTest {

    @Test
    void registeredDisplaysAreToldOfChanges() {
        Viewer registered = Fixture.viewer(), unregistered = Fixture.viewer();
        Box cube = Fixture.cube(registered);
        unregistered.addObject(cube);
        assertFalse(cube.isAttachedTo(registered));
        assertTrue(cube.canRender(unregistered));
        // canRender answers true for the second viewer the first time and false the next time.
        assertFalse(cube.canRender(unregistered));

        cube.setName("Renamed");
        assertTrue(cube.update(cube));
        assertEquals("Renamed", registered.scene.getCommand(cube).name);
        assertEquals("Renamed", registered.title);
        // After the rename, the update reaches the registered viewer's pipeline and title but not
        // the unregistered viewer's pipeline.
        assertEquals("Cube", unregistered.scene.getCommand(cube).name);
    }

    @Test
    void stateFollowsTheDimensionAndGoesIntoThePipeline() {
        PgGeometry geometry = new PgGeometry(4);
        assertEquals(6, geometry.mode);
        geometry.setRenderQuality(2);
        geometry.setDimension(4);
        // Dimension 4 keeps render style 2, dimension 5 resets it to 0, and the mode goes from 6
        // to 9. A geometry built with 7 has mode 3.
        assertEquals(2, geometry.style);
        geometry.setDimension(5);
        assertEquals(9, geometry.mode);
        assertEquals(0, geometry.style);
        assertEquals(3, new PgGeometry(7).mode);

        assertArrayEquals(new int[] { 4, 4, 0, 0, 3 }, geometry.coefficients[5].data);
        // Index 6 is refused, and loadCoefficients takes an attribute only when it holds five
        // values.
        assertFalse(geometry.setCoefficients(6, 1, 2, 3, 4, 5));
        Attribute values = new Attribute();
        values.set(1, 2, 3, 4);
        assertFalse(geometry.loadCoefficients(0, values));
        values.add(5);
        assertTrue(geometry.loadCoefficients(0, values));
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, geometry.coefficients[0].data);

        geometry.locked = true;
        geometry.setInteractionMode(7);
        geometry.setStart(new Cell(4));
        Command command = new Command(geometry.getDepth());
        command.attach(geometry);
        // Attaching copies pick mode 7 into the command, and with a start cell set the command has
        // a plane cell but no rotation cell.
        assertEquals(7, command.pickMode);
        assertTrue(command.hasFlag(70));
        assertFalse(command.hasFlag(69));
        assertNotNull(command.getPlaneCell());
        assertNull(command.getRotationCell());
        geometry.setRange(new Cell(5), new Cell(5));
        geometry.setStart(null);
        command.update(geometry);
        // With a range set, the start cleared and the command updated, the command has a rotation
        // cell of length 5.
        assertEquals(5, command.getRotationCell().getLength());
        geometry.setRange(null, new Cell(5));
        assertNull(geometry.positions);
        // A null first range clears positions, and the geometry is then unbounded.
        assertFalse(geometry.isBounded());
    }

    @Test
    void copiesAreDetachedAndNamedAsReflections() {
        Viewer viewer = Fixture.viewer();
        Box cube = Fixture.cube(viewer);
        Cell plane = ArrayUtil.planeFromPoint(new Hierarchy(0, 0, 2));
        assertEquals(2.0, plane.getOffset(), 1e-12);

        PgGeometry copy = cube.createView(plane, true, false);
        assertEquals("Reflection(0) of Cube", copy.getLabel());
        assertNull(copy.displays);
        ((Box) copy).getNode(0).data[0] = 5;
        ((Box) copy).getAttribute(0).set(1, 2);
        // The copy's nodes and attributes are its own, so editing them leaves the cube as it was.
        assertEquals(-1, cube.getNode(0).data[0]);
        assertEquals(4, cube.getAttribute(0).size());
        // Each copy raises the count in its name, and a plain Cell(3) yields no copy.
        assertEquals("Reflection(1) of Cube", copy.createView(plane, true, false).getLabel());
        assertNull(cube.createView(new Cell(3), true, false));

        Hierarchy[] v = { new Hierarchy(0, 0, 0), new Hierarchy(2, 4, 6), new Hierarchy(4, 0, 2) };
        Hierarchy average = PgGeometry.combineVertices(new Hierarchy(3), v, new int[] { 1, 2 });
        // The mean of v[1] and v[2]: x = (2 + 4) / 2 = 3, y = (4 + 0) / 2 = 2, z = (6 + 2) / 2 =
        // 4.
        assertArrayEquals(new double[] { 3, 2, 4 }, average.data);

        String listing = cube.toString();
        assertTrue(listing.contains("name = Cube"));
        assertTrue(listing.contains("m_dim = 3"));
        assertFalse(listing.contains("no displays"));
        // Only a geometry with no displays lists "no displays".
        assertTrue(new PgGeometry().toString().contains("no displays"));
    }
}
