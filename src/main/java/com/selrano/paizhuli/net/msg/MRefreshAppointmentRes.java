/*
 * A reply with the refreshed appointment. The field starts as an empty FrtAppointment, so
 * getAppointment is non-null until it is replaced.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAppointment;

public class MRefreshAppointmentRes extends BaseRes{

	/*
	 * 获取最新预约信息
	 */
private FrtAppointment appointment = new FrtAppointment();

public FrtAppointment getAppointment() {
	return appointment;
}

public void setAppointment(FrtAppointment appointment) {
	this.appointment = appointment;
}

}
