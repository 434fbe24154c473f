/*
 * Parses server JSON into CurrentUserInfo and BizFindsFriendsModel and checks which field each key
 * lands in. Expected and actual values are compared in pairs in a loop, and further checks cover
 * what a partial update, a missing key or a null list leaves behind. The current-user singleton is
 * reset at the start and end of its test so its values do not reach other tests.
 */
package com.talnetra.aixun.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server JSON onto the models (Robolectric: CurrentUserInfo reaches MainAct's handlers). */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void currentUserInfoMapsServerKeys() throws Exception {
		// Clears the shared singleton first, so fields left by an earlier test cannot satisfy the
		// assertions; region and sex are then set by hand.
		CurrentUserInfo.getUserInfo().reset();
		CurrentUserInfo u = CurrentUserInfo.getUserInfo();
		u.setRegion("上海");
		u.setSex("1");
		// The absent region and sex:null leave the values set above, as the expected 上海 and 1
		// show, and the numeric message 1 is read back as the string "1".
		u.parsJson(new JSONObject("{uid:'7',name:'张三',pass:'p5',phone:'13800138000',location:'北京',mood:'好',"
				+ "photo:'http://h/p.jpg',devicetoken:'d1',message:1,shake:'0',sound:'0',theme:'2',nickname:'三',"
				+ "disturbTime:'0',registerTime:'9',lastLoginTime:'8',isChange:'1',sex:null}"));
		String[][] expect = { { "7", u.getUserId() }, { "张三", u.getUserName() }, { "p5", u.getImplicity_pass() },
				{ "13800138000", u.getPhoneNum() }, { "北京", u.getPhoneLocal() }, { "好", u.getSigniture() },
				{ "http://h/p.jpg", u.getIcon() }, { "d1", u.getDeviceId() }, { "1", u.getIsNewMsg() },
				{ "0", u.getIsShake() }, { "0", u.getIsSound() }, { "2", u.getThemeId() }, { "三", u.getNickName() },
				{ "0", u.getDisturbTime() }, { "9", u.getRegisterTime() }, { "8", u.getLastLoginTime() },
				{ "1", u.getIsChange() }, { "上海", u.getRegion() }, { "1", u.getSex() } };
		// Checks each pair in turn and stops at the first mismatch.
		for (String[] e : expect) {
			assertEquals(e[0], e[1]);
		}
		assertNull(u.getPassword()); // "pass" is the digest, never the plain password
		// A second parse that holds only shake changes it from 0 to 1.
		u.parsJson(new JSONObject("{shake:'1'}"));
		assertEquals("1", u.getIsShake());
		// Resets the singleton so the parsed user does not reach later tests in this JVM.
		u.reset();
	}

	@Test
	public void findFriendsListParsesEachFriendWithBothStates() throws Exception {
		BizFindsFriendsModel m = new BizFindsFriendsModel();
		// The list key is spelt firendList; state fills both friendState and meToFriendState, and
		// mystatestate fills friendToMeState.
		m.parsJson("{resultCode:'0',firendList:[{name:'李四',phone:'13900000001',sex:'0',state:'1',mystatestate:'2',"
				+ "photo:'u',region:'r',mood:'m',ismessage:'1',location:'l'},{name:'王五',phone:'13900000002',state:'-3'}]}");
		assertEquals("0", m.getResultCode());
		assertEquals(2, m.getFriendList().size());
		UserFriendModel a = m.getFriendList().get(0), b = m.getFriendList().get(1);
		String[][] expect = { { "李四", a.getFriendName() }, { "13900000001", a.getFriendPhone() }, { "0", a.getSex() },
				{ "1", a.getFriendState() }, { "1", a.getMeToFriendState() }, { "2", a.getFriendToMeState() },
				{ "u", a.getPhoto() }, { "r", a.getRegion() }, { "m", a.getMood() }, { "1", a.getIsMessage() },
				{ "l", a.getPhoneLocation() }, { "王五", b.getFriendName() }, { "-3", b.getMeToFriendState() } };
		for (String[] e : expect) {
			assertEquals(e[0], e[1]);
		}
		// The second friend has no mystatestate, so its friend-to-me side stays null.
		assertNull(b.getFriendToMeState());
		a.parsJson(new JSONObject("{state:'2'}")); // an update without mystatestate keeps the friend's side
		assertEquals("2", a.getMeToFriendState());
		assertEquals("2", a.getFriendToMeState());
		BizFindsFriendsModel none = new BizFindsFriendsModel();
		// A null list yields an empty list, not null.
		none.parsJson("{resultCode:'1',firendList:null}");
		assertTrue(none.getFriendList().isEmpty());
	}
}
