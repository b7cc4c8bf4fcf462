/*
 * Contract for category storage: adding one category or many, listing categories by report id or
 * in full, listing titles, and deleting by report id or all at once.
 */
package com.norvavo.pleasefix.database;

import com.norvavo.pleasefix.entities.CategoryEntity;

import java.util.List;

public interface ICategoryDao {
	public boolean addCategory(CategoryEntity category);
	
	public boolean addCategories(List<CategoryEntity> categories);
	
	public List<CategoryEntity> fetchCategoryByReportId(int reportId);

	public List<CategoryEntity> fetchAllCategories();
	
	public List<CategoryEntity> fetchAllCategoryTitles();
	
	public boolean deleteCategory(int reportId);
	
	public boolean deleteAllCategories();
}
