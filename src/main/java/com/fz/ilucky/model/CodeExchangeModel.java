/*
 * Serializable result of a code exchange: the account, its lottery awards and their summed face
 * value.
 */
package com.fz.ilucky.model;

import java.io.Serializable;
import java.util.List;

public class CodeExchangeModel implements Serializable{
	

	private static final long serialVersionUID = -8158538843608907883L;
	//账号信息
	public UserModel account;
	//奖券列表
	public List<Award> lotteries;
	//奖券总面值
	public int sumAward;

}
