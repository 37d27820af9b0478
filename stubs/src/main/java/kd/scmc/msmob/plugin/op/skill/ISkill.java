// Stand-in for another module's interface kd.scmc.msmob.plugin.op.skill.ISkill: what a scanned code does on the form that scanned it.
package kd.scmc.msmob.plugin.op.skill;

import kd.bos.form.IFormView;
import kd.scmc.msmob.pojo.QrCodeResult;

public interface ISkill {

    void handle(IFormView view, QrCodeResult result);
}
