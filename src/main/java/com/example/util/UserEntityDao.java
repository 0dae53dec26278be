/*
 * Declares the user record operations that UserSqliteDBmanagerUtil implements on SQLite.
 */
package com.example.util;

import com.alnemex.newstarway.entity.User;

import java.util.List;

public interface UserEntityDao {
	
	public User findById(String id);
	
	public void save(User user);
	
	public void update(User user, String id);

	public void delete(String id);
	
	public List<User> findAll(String typeString);
}
