/*
 * Checks how MultIntelUtil reads one score per nibble of the index and ranks the named
 * intelligences.
 */
package com.lorvobex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.SparseArray;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultIntelUtilTest {

	@Test
	public void intelligencesAreRankedByScoreThenOrder() {
		// scores 1..5 for the first five intelligences (nibbles from the top)
		long index = 0x12345000L;
		assertEquals(Arrays.asList("数学逻辑", "语言能力", "身体运动", "人际交往", "自我认知"),
				MultIntelUtil.getIntelNames(index));
		assertEquals("数学逻辑", MultIntelUtil.getFirstIntelName(index));
		assertEquals(MultIntelUtil.INTEL_ID_SHUXUELUOJI, MultIntelUtil.getFirstIntelId(index));
		// Two low nibbles each scoring 5, so two entries.
		SparseArray<String> intels = MultIntelUtil.getIntels(0x00000055L);
		assertEquals(2, intels.size());
		assertEquals("艺术空间", intels.get(MultIntelUtil.INTEL_ID_YISHUKONGJIAN));
	}

	@Test
	public void scoresOutsideOneToFiveAreIgnored() {
		// A 6 in the top nibble is out of range, so nothing is named and the result is null.
		assertNull(MultIntelUtil.getFirstIntelName(0x60000000L));
		assertEquals(0, MultIntelUtil.getFirstIntelId(0));
		assertEquals(0, MultIntelUtil.getIntelNames(0x06000000L).size());
	}
}
