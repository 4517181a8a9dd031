/*
 * Checks that FirstDialogBean.dealDialogInfo tolerates bad numbers: padded values still parse,
 * non-numbers and empty values fall back to defaults, and an out-of-range number becomes -1.
 */
package cn.tallenix.xbook.util;

import static org.junit.Assert.assertEquals;

import com.lorvobex.migu.bean.FirstDialogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringUtil's lenient number parsing as the check-in's notice settings meet bad values. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilParseTest {

	@Test
	public void badNumbersFallBackToTheirDefaults() {
		FirstDialogBean notice = new FirstDialogBean();
		// Trace: " 5 " gives 5, "x" gives 0, an empty width keeps 542, and height stays 685 after
		// "length=12a".
		notice.dealDialogInfo("t= 5 ,g=-2,frequency=x,width=,length=12a,pic_orid=p1");
		assertEquals(5, notice.t);
		assertEquals(-2, notice.g);
		assertEquals(0, notice.frequency);
		assertEquals(542, notice.width);
		assertEquals(685, notice.height);
		assertEquals("p1", notice.imageUrl);
		// 99999999999 exceeds the int range, so t becomes -1, while width parses to 600.
		notice.dealDialogInfo("t=99999999999,width=600");
		assertEquals(-1, notice.t);
		assertEquals(600, notice.width);
	}
}
